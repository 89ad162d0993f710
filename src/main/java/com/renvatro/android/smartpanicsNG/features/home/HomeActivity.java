/*
 * Hosts the home screen and listens for the in-app widget alarm broadcast for its whole lifetime.
 * An SOS_TIMER alarm opens the timer dialog, and every other alarm name is ignored. The receiver
 * is registered in onCreate and removed in onDestroy, so each live instance reacts on its own.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;

import com.renvatro.android.smartpanicsNG.features.view.CancelTimerAlarmDialog;
import com.renvatro.android.smartpanicsNG.utils.Constants;

/** The home screen. While it runs, the widget's SOS-timer alarm opens the timer screen. */
public class HomeActivity extends Activity {

    private final BroadcastReceiver widgetAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The constant comes first, so a broadcast without the extra just fails the check.
            if (Constants.SOS_TIMER.equals(intent.getStringExtra("alarm_to_send"))) {
                new CancelTimerAlarmDialog(HomeActivity.this, null).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the receiver is not exported, only broadcasts from this app or the system reach
        // it, and the tests bind theirs to the app's package.
        registerReceiver(widgetAlarmReceiver, new IntentFilter("com.renvatro.android.laarcomplus.WIDGET_ALARM_BROADCAST"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(widgetAlarmReceiver);
        super.onDestroy();
    }

    /**
     * Starts the system image-capture and image-pick screens; the tests reach these actions from
     * the timer dialog's camera and gallery buttons.
     */
    public void requestOnMyWayCamera() {
        startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    public void requestOnMyWayGallery() {
        startActivity(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }
}
