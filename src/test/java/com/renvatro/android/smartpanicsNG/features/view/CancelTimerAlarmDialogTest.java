/*
 * Tests the SOS timer dialog under Robolectric, opening it the way the app does: by sending the
 * widget alarm broadcast to a running HomeActivity. Each test then drives the dialog's buttons and
 * reads the events it broadcasts. Helpers clear the shadow application's broadcast record before
 * an action and then take the last matching intent, so a null result proves nothing was sent.
 * Preferences and images go into the same "config" file and files folder that the application
 * reads.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.receiver.WidgetReceiver;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CancelTimerAlarmDialogTest {

    private Application app;
    private SharedPreferences prefs;
    private CancelTimerAlarmDialog dialog;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(RenvaTroApplication.PREFS, Context.MODE_PRIVATE);
        // A stored server address counts as logged in; without it, the widget press in the first
        // test would stop at the login error.
        prefs.edit().putString("server_ip", "127.0.0.1").apply();
    }

    /** The timer screen as HomeActivity shows it on the widget's SOS-timer broadcast. */
    private CancelTimerAlarmDialog show() {
        // setup() runs onCreate, which registers the widget alarm receiver.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The receiver is not exported, so the broadcast is bound to the app's package.
        Intent alarm = new Intent("com.renvatro.android.laarcomplus.WIDGET_ALARM_BROADCAST").setPackage(app.getPackageName());
        app.sendBroadcast(alarm.putExtra("alarm_to_send", Constants.SOS_TIMER));
        // Delivers the queued broadcast so that the receiver shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (CancelTimerAlarmDialog) ShadowDialog.getLatestDialog();
        // Drops the trigger broadcast so that lastEvent sees only what the dialog sends.
        shadowOf(app).clearBroadcastIntents();
        return dialog;
    }

    private <T extends View> T view(int id) {
        return dialog.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns the last dialog event since the record was last cleared, or null if there is none.
     */
    private Intent lastEvent() {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.renvatro.android.laarcomplus.service.impl.OnMyWayService".equals(intent.getAction())) last = intent;
        }
        return last;
    }

    private void longPress(int id) {
        // Clearing first means a null lastEvent proves this press sent nothing.
        shadowOf(app).clearBroadcastIntents();
        view(id).performLongClick();
    }

    /**
     * Writes a size-by-size PNG under a name the application loads, so the loaded bitmap's width
     * shows which file was used.
     */
    private void saveImage(String name, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name))) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void widgetSosTimerPressShowsTheTimerScreenWithDefaults() {
        // The receiver starts SplashActivity, and Splash then starts HomeActivity, which is built
        // here from the started intent.
        app.sendBroadcast(new Intent(WidgetReceiver.SOS_TIMER_INTENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Intent homeIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        // There is no dialog yet, because the alarm reaches HomeActivity through the receiver's
        // broadcast one second after the press.
        assertNull(ShadowDialog.getLatestDialog());

        // Advancing the clock by one second delivers that delayed broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        dialog = (CancelTimerAlarmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With nothing configured, the title, background and logo come from bundled resources.
        assertEquals(app.getString(R.string.on_the_go), text(R.id.act_event_estaqui_txt_title_del));
        assertEquals(R.drawable.app_background, shadowOf(view(R.id.fondo).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.logo, shadowOf(((ImageView) view(R.id.logo)).getDrawable()).getCreatedFromResId());
        // The back key does not close the timer screen.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void configuredNameAndImagesReplaceTheBundledOnes() throws Exception {
        // The widths 4, 6 and 8 make each image file identifiable.
        prefs.edit().putString("btn_home_en_camino_nombre", "Voy a casa").apply();
        saveImage("bg_image.png", 4);
        saveImage("logo_image.png", 6);
        show();
        assertEquals("Voy a casa", text(R.id.act_event_estaqui_txt_title_del));
        assertEquals(4, ((BitmapDrawable) view(R.id.fondo).getBackground()).getBitmap().getWidth());
        assertEquals(6, ((BitmapDrawable) ((ImageView) view(R.id.logo)).getDrawable()).getBitmap().getWidth());

        // Once background_image.png exists, it replaces bg_image.png, which still holds the
        // width-4 image.
        saveImage("background_image.png", 8);
        show();
        assertEquals(8, ((BitmapDrawable) view(R.id.fondo).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void remainingTimeShowsInTheTimerLabel() {
        // The text is shown as given, with no reformatting.
        show().setRemainingTime("04:59");
        assertEquals("04:59", text(R.id.labelTimer));
    }

    @Test
    public void trackingLongPressDisablesTrackingOnlyWhileItIsOn() {
        // While tracking is on, the button offers to turn it off, and a long press broadcasts the
        // disable event bound to the app's package.
        show().setTrackingDestination(true);
        assertEquals(app.getString(R.string.deactivate_on_my_way_tracking), text(R.id.buttonTracking));
        longPress(R.id.buttonTracking);
        assertEquals("DESTINATION_TRACKING", lastEvent().getStringExtra("EVENT"));
        assertFalse(lastEvent().getBooleanExtra("DESTINATION_TRACKING_ENABLED", true));
        assertEquals(app.getPackageName(), lastEvent().getPackage());

        dialog.setTrackingDestination(false);
        assertEquals(app.getString(R.string.activate_on_my_way_tracking_android), text(R.id.buttonTracking));
        // With tracking off, the long press sends nothing.
        longPress(R.id.buttonTracking);
        assertNull(lastEvent());
    }

    @Test
    public void cancelIsSentAtOnceWithoutAPinOrRestoration() {
        // pin_alarm_restoration is unset and so reads 0, which sends the cancel at once.
        show();
        longPress(R.id.buttonCancel);
        assertEquals("TIMER_CANCEL", lastEvent().getStringExtra("EVENT"));

        prefs.edit().putString("pin", "1234").apply();
        longPress(R.id.buttonCancel);
        assertEquals("TIMER_CANCEL", lastEvent().getStringExtra("EVENT"));
        // Even with a stored PIN, no PinDialog opened, and the timer dialog is still the latest
        // one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelWaitsForTheRightPin() {
        // A restoration value of 1 together with a stored PIN puts the PinDialog before the
        // cancel.
        prefs.edit().putString("pin", "1234").putInt("pin_alarm_restoration", 1).apply();
        show();
        longPress(R.id.buttonCancel);
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        assertTrue(pinDialog instanceof PinDialog);
        // Fetches the form that PinDialog set as its content view, with the field at index 0 and
        // the OK button at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) pinDialog.findViewById(android.R.id.content)).getChildAt(0);
        EditText pin = (EditText) form.getChildAt(0);
        View ok = form.getChildAt(1);

        // An empty entry and a wrong one each leave an error, keep the dialog open and send no
        // event.
        for (String wrong : new String[] {"", "4321"}) {
            pin.setText(wrong);
            ok.performClick();
            assertNotNull(pin.getError());
            assertTrue(pinDialog.isShowing());
            assertNull(lastEvent());
        }

        pin.setText("1234");
        ok.performClick();
        // Only the right PIN lets the cancel through and closes the PIN dialog.
        assertEquals("TIMER_CANCEL", lastEvent().getStringExtra("EVENT"));
        assertFalse(pinDialog.isShowing());
    }

    @Test
    public void fireNowAndFiveMoreMinutesSendTheirEvents() {
        show();
        longPress(R.id.buttonFireNow);
        // Event names are matched exactly; "TIMER NOW" has a space where the others use an
        // underscore.
        assertEquals("TIMER NOW", lastEvent().getStringExtra("EVENT"));
        longPress(R.id.buttonFiveMin);
        assertEquals("TIMER_MIN", lastEvent().getStringExtra("EVENT"));
    }

    @Test
    public void cancelPhotoClickSendsCancelImage() {
        show();
        // A plain click, not a long press, triggers this button.
        view(R.id.cancelPhotoButton).performClick();
        assertEquals("CANCEL_IMAGE", lastEvent().getStringExtra("EVENT"));
    }

    @Test
    public void cameraAndGalleryButtonsOpenThePickers() {
        show();
        view(R.id.buttonCamara).performClick();
        // Each button starts an activity for the matching system capture or pick action.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
        view(R.id.buttonGallery).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void imageIntentsMoveTheProgressAndReportTheUpload() {
        show();
        View status = view(R.id.progressStatus);
        // A progress value with status false only moves the bar: the status row shows, the bar
        // reads 40 and no toast appears.
        dialog.processImageIntent(new Intent().putExtra("ON_MY_WAY_IMAGE_PROGRESS", 40).putExtra("ON_MY_WAY_IMAGE_STATUS", false));
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(40, ((ProgressBar) view(R.id.progressBar)).getProgress());
        assertNull(ShadowToast.getLatestToast());

        // A progress of 100 hides the status row.
        dialog.processImageIntent(new Intent().putExtra("ON_MY_WAY_IMAGE_PROGRESS", 100));
        assertEquals(View.GONE, status.getVisibility());

        // Resetting the row to visible lets each following intent prove that it hides the row.
        status.setVisibility(View.VISIBLE);
        // A status with no progress hides the row and shows the success toast for true or the
        // error toast for false.
        dialog.processImageIntent(new Intent().putExtra("ON_MY_WAY_IMAGE_STATUS", true));
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(app.getString(R.string.sending_image_ok), ShadowToast.getTextOfLatestToast());

        status.setVisibility(View.VISIBLE);
        dialog.processImageIntent(new Intent().putExtra("ON_MY_WAY_IMAGE_STATUS", false));
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(app.getString(R.string.sending_image_error), ShadowToast.getTextOfLatestToast());
    }
}
