/*
 * Shows a full-screen, Back-proof panel while a delayed alarm counts down, and turns each button
 * press into a broadcast. Every broadcast uses the same service action, sets an "EVENT" extra and
 * is limited to the app's own package. The dialog keeps no timer state of its own: the owner
 * pushes the countdown text, tracking state and image-upload progress in through setRemainingTime,
 * setTrackingDestination and processImageIntent. Views are bound in the constructor, so those
 * setters work before show(); onCreate only applies the branded background and logo. The camera
 * and gallery buttons cast the context to HomeActivity, so the dialog must be created with that
 * activity.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

public class CancelTimerAlarmDialog extends Dialog {
    TextView labelTimer, alarmNameLabel;
    private ProgressBar progress;
    AppCompatButton buttonTracking;
    /**
     * Mirrors the last value given to setTrackingDestination; the tracking button's long press
     * acts only while this is true.
     */
    boolean trackingDestination = false;
    PinDialog pinDialog;
    DialogListener listener;

    public CancelTimerAlarmDialog(Context context, DialogListener listener) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.cancel_delayed_alarm);
        this.listener = listener;
        // Must be assigned before findAndInitViews runs, because that method reads context for the
        // fallback title string and inside every listener.
        this.context = context;
        // Fullscreen flags plus MATCH_PARENT in both dimensions make the dialog cover the whole
        // screen rather than float as a card.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        // Binding views here instead of in onCreate lets callers update the timer label and
        // tracking text before the dialog is first shown.
        this.findAndInitViews();
    }

    /**
     * Left empty so Back cannot dismiss the dialog; it can only be left through the buttons'
     * actions.
     */
    @Override
    public void onBackPressed() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout backgroundLayout = findViewById(R.id.fondo);
        ImageView timerLogo = findViewById(R.id.logo);
        // If the layout lacks either view, all image customisation is skipped.
        if (backgroundLayout == null || timerLogo == null) {
            return;
        }
        BitmapDrawable bgBitmapDrawable = RenvaTroApplication.getAppContext().getBGImageBitmap();
        if (bgBitmapDrawable != null){
            backgroundLayout.setBackground(bgBitmapDrawable);
        }

        // Applied after the first image, so when both bitmaps exist this one wins; for example,
        // with both non-null the layout ends with the foreground image.
        BitmapDrawable bgForegroundBitmapDrawable = RenvaTroApplication.getAppContext().getBakgroundImageBitmap();
        if (bgForegroundBitmapDrawable != null){
            backgroundLayout.setBackground(bgForegroundBitmapDrawable);
        }

        // The bundled background is used only when neither app-supplied image exists.
        if (bgBitmapDrawable == null && bgForegroundBitmapDrawable == null) {
            backgroundLayout.setBackgroundResource(R.drawable.app_background);
        }

        // A null bitmap is still set first, which clears the view; the check below then swaps in
        // the bundled logo.
        Bitmap logoIcon = RenvaTroApplication.getAppContext().getLogoImageBitmap();
        if (timerLogo != null){
            timerLogo.setImageBitmap(logoIcon);
        }

        if (logoIcon == null) {
            timerLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo));
        }
    }

    /**
     * Any exception from setText is swallowed, so an unbound label makes this a silent no-op.
     */
    public void setRemainingTime(String str) {
        try {
            labelTimer.setText(str);
        } catch (Exception e) {
        }
    }

    /**
     * The flag is stored before the button text is touched, so the long-press behaviour follows
     * the new value even if the text update fails.
     */
    public void setTrackingDestination(boolean on_off) {
        trackingDestination = on_off;
        try {
            if (trackingDestination) {
                buttonTracking.setText(R.string.deactivate_on_my_way_tracking);
            } else {
                buttonTracking.setText(R.string.activate_on_my_way_tracking_android);
            }
        } catch (Exception e) {
        }
    }

    protected void onStop() {
        super.onStop();
    }

    private Context context;

    protected void findAndInitViews() {

        alarmNameLabel = this.findViewById(R.id.act_event_estaqui_txt_title_del);
        // Uses the configured button name when it is non-empty, otherwise the localized on_the_go
        // string.
        if (!RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre().equals(""))
            alarmNameLabel.setText(RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre());
        else
            alarmNameLabel.setText(context.getResources().getString(R.string.on_the_go));

        AppCompatButton buttonCancel = this.findViewById(R.id.buttonCancel);
        // Actions need a long press, so a short tap does nothing; each one vibrates for 500 ms as
        // feedback first. Returning false leaves the long click unconsumed.
        buttonCancel.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                cancelAlarm();
                return false;
            }
        });

        CardView buttonFireNow = this.findViewById(R.id.buttonFireNow);
        buttonFireNow.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                fireAlarm();
                return false;
            }
        });

        AppCompatButton buttonFiveMin = this.findViewById(R.id.buttonFiveMin);
        buttonFiveMin.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                setFiveMinutes();
                return false;
            }
        });

        buttonTracking = this.findViewById(R.id.buttonTracking);
        buttonTracking.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                // Only switching tracking off is sent; when tracking is off, a long press just
                // vibrates.
                if (trackingDestination) {

                    Intent service_intent = new Intent("com.renvatro.android.laarcomplus.service.impl.OnMyWayService");
                    service_intent.putExtra("EVENT", "DESTINATION_TRACKING");
                    service_intent.putExtra("DESTINATION_TRACKING_ENABLED", false);
                    service_intent.setPackage(context.getPackageName());
                    context.sendBroadcast(service_intent);
                }
                return false;
            }
        });
        // Hidden right after setup, so its long-press handler and the text from
        // setTrackingDestination have no visible effect unless the button is shown again.
        buttonTracking.setVisibility(View.GONE);
        labelTimer = this.findViewById(R.id.labelTimer);
        progress = this.findViewById(R.id.progressBar);
        // Kept as a field because processImageIntent shows and hides it as upload progress
        // arrives.
        progressStatusLayout = this.findViewById(R.id.progressStatus);
        AppCompatButton cancelImageButton = this.findViewById(R.id.cancelPhotoButton);
        // Unlike the alarm buttons, this one reacts to a plain tap.
        cancelImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent service_intent = new Intent("com.renvatro.android.laarcomplus.service.impl.OnMyWayService");
                service_intent.putExtra("EVENT", "CANCEL_IMAGE");
                service_intent.setPackage(context.getPackageName());

                context.sendBroadcast(service_intent);
            }
        });

        // The cast throws ClassCastException if the dialog was built with any context other than
        // HomeActivity.
        AppCompatButton buttonCamara = this.findViewById(R.id.buttonCamara);
        buttonCamara.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeActivity) context).requestOnMyWayCamera();

            }
        });
        AppCompatButton buttonGallery = this.findViewById(R.id.buttonGallery);
        buttonGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeActivity) context).requestOnMyWayGallery();

            }
        });
    }

    private View progressStatusLayout;

    private void fireAlarm() {
        Intent service_intent = new Intent("com.renvatro.android.laarcomplus.service.impl.OnMyWayService");
        // The event value contains a space, unlike the other events, and the receiving side must
        // match it exactly.
        service_intent.putExtra("EVENT", "TIMER NOW");
        service_intent.setPackage(context.getPackageName());
        context.sendBroadcast(service_intent);
    }

    private void setFiveMinutes() {
        Intent service_intent = new Intent("com.renvatro.android.laarcomplus.service.impl.OnMyWayService");
        service_intent.putExtra("EVENT", "TIMER_MIN");
        service_intent.setPackage(context.getPackageName());
        context.sendBroadcast(service_intent);
    }

    /**
     * Sends the cancellation itself; cancelAlarm decides whether a PIN must be entered first.
     */
    private void onCancelAlarm() {
        Intent service_intent = new Intent("com.renvatro.android.laarcomplus.service.impl.OnMyWayService");
        service_intent.putExtra("EVENT", "TIMER_CANCEL");
        service_intent.setPackage(context.getPackageName());
        context.sendBroadcast(service_intent);
    }

    private void cancelAlarm() {
        // A PIN is required only when a PIN is set, is non-empty and the restoration setting
        // equals 1; otherwise the timer is cancelled at once.
        if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinAlarmRestoration() == 1) {
            pinDialog = new PinDialog(context, new DialogListener() {
                @Override
                public void onFinished(Object result) {
                    onCancelAlarm();
                }
            });
            pinDialog.show();
        } else {
            onCancelAlarm();
        }
    }

    /**
     * Assumes the intent has extras, since getExtras() is dereferenced directly. Progress takes
     * priority over status when both keys are present, and an intent with neither key changes
     * nothing.
     */
    public void processImageIntent(Intent intent) {
        if (intent.getExtras().containsKey("ON_MY_WAY_IMAGE_PROGRESS")){
            int progVal = intent.getExtras().getInt("ON_MY_WAY_IMAGE_PROGRESS");
            if (progress != null && progressStatusLayout != null){
                // For example, 40 shows the status row and moves the bar to 40, while 100 hides
                // the row and sets the bar to full.
                if (progVal == 100){
                    progressStatusLayout.setVisibility(View.GONE);
                }
                else{
                    progressStatusLayout.setVisibility(View.VISIBLE);
                }
                progress.setProgress(progVal);
            }
        }
        else if (intent.getExtras().containsKey("ON_MY_WAY_IMAGE_STATUS")){
            // Success and failure both hide the progress row and differ only in the toast text
            // shown.
            if (intent.getExtras().getBoolean("ON_MY_WAY_IMAGE_STATUS")){
                if (progressStatusLayout != null){
                    progressStatusLayout.setVisibility(View.GONE);
                }
                Toast.makeText(context, context.getResources().getString(R.string.sending_image_ok), Toast.LENGTH_LONG).show();
            }
            else{
                if (progressStatusLayout != null){
                    progressStatusLayout.setVisibility(View.GONE);
                }
                Toast.makeText(context, context.getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
