package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

public class WidgetReceiver extends BroadcastReceiver {

    /**
     * These action strings must match the ones the sending side puts in its intents; onReceive
     * compares them with equals.
     */
    public static final String SOS_INTENT = "com.renvatro.android.laarcomplus.action.SmartPanicsSosIntent";
    public static final String SOS_TIMER_INTENT = "com.renvatro.android.laarcomplus.action.SmartPanicsSosTimerIntent";
    public static final String FIRE_INTENT = "com.renvatro.android.laarcomplus.action.SmartPanicsFireIntent";
    public static final String ASSISTANCE_INTENT = "com.renvatro.android.laarcomplus.action.SmartPanicsAssistanceIntent";
    public static final String I_AM_HERE_INTENT = "com.renvatro.android.laarcomplus.action.SmartPanicsIamHereIntent";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("Widget", "broadcast recibido");

        // Vibration happens before the login check, so even a rejected press gives feedback.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);

        // A null server IP is treated as not being logged in: a toast is shown and no alarm is
        // launched.
        if (RenvaTroApplication.getAppServerData().getIp() == null) {
            Toast.makeText(context, context.getText(R.string.login_error), Toast.LENGTH_LONG).show();
            return;
        }

        if (intent.getAction().equals(SOS_INTENT)) {
            launchAlarm(context, Constants.SOS);
        } else if (intent.getAction().equals(SOS_TIMER_INTENT)) {
            launchAlarm(context, Constants.SOS_TIMER);
        } else if (intent.getAction().equals(FIRE_INTENT)) {
            launchAlarm(context, Constants.FIRE);
        } else if (intent.getAction().equals(ASSISTANCE_INTENT)) {
            launchAlarm(context, Constants.ASSISTANCE);
        } else { // Estoy aqui
            launchAlarm(context, Constants.I_AM_HERE);
        }
    }

    private void launchAlarm(final Context context, final String alarmName) {

        ToolBox.getLogDateString();

        if (alarmName.equals(Constants.FIRE)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals(""))
                new ReadWriteLog().logWidgetClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre(), RenvaTroApplication.getAppConfigData().getFireAlarmCode(), "");
            else
                new ReadWriteLog().logWidgetClickAlarm(Constants.FIRE, RenvaTroApplication.getAppConfigData().getFireAlarmCode(), "");
        } else if (alarmName.equals(Constants.ASSISTANCE)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals(""))
                new ReadWriteLog().logWidgetClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre(), RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(), "");
            else
                new ReadWriteLog().logWidgetClickAlarm(Constants.ASSISTANCE, RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(), "");
        } else if (alarmName.equals(Constants.SOS))
            new ReadWriteLog().logWidgetClickAlarm(Constants.SOS, RenvaTroApplication.getAppConfigData().getSosAlarmCode(), "");
        else if (alarmName.equals(Constants.SOS_TIMER))
            new ReadWriteLog().logWidgetClickAlarm(Constants.SOS_TIMER, RenvaTroApplication.getAppConfigData().getSosAlarmCode(), "");

        // Cleared before any activity starts, so the launched screens see the new event as
        // unprocessed.
        RenvaTroApplication.getAppContext().setEventProcessed(false);

        // These four alarms go through SplashActivity with MAIN/LAUNCHER, as a launcher start
        // would. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
        if ((alarmName.equals(Constants.FIRE)) || (alarmName.equals(Constants.ASSISTANCE)) || (alarmName.equals(Constants.SOS)) || (alarmName.equals(Constants.SOS_TIMER))) {
            Intent alertIntent = new Intent(RenvaTroApplication.getAppContext(), SplashActivity.class);
            alertIntent.putExtra("alarm_to_send", alarmName);
            alertIntent.setAction(Intent.ACTION_MAIN);
            alertIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alertIntent);
        } else {
            Intent eventIntent = new Intent(RenvaTroApplication.getAppContext(), AlertaComposeActivity.class);
            eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            eventIntent.putExtra("EXTRA_NAME", context.getString(R.string.here_i_am));
            eventIntent.putExtra("EXTRA_ALERT_CODE", "SPEA");
            eventIntent.putExtra("EXTRA_IS_ESTOY_AQUI", true);
            context.startActivity(eventIntent);
        }

        // Handler() binds to the current thread's looper, which is the main thread for onReceive.
        // The package-restricted broadcast goes out 1000 ms after the activity start is requested,
        // not immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent service_intent = new Intent("com.renvatro.android.laarcomplus.WIDGET_ALARM_BROADCAST");
                service_intent.putExtra("alarm_to_send", alarmName);
                service_intent.setPackage(context.getPackageName());
                context.sendBroadcast(service_intent);
            }
        }, 1000);
    }
}
