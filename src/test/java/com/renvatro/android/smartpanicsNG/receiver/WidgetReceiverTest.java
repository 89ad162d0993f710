/*
 * Drives the widget receiver registered in the manifest with each button's action. It then checks
 * the side effects: vibration, a log line, the event_processed flag, the started activity and a
 * delayed in-app broadcast of the alarm name. Helpers clear the broadcast record before each press
 * and advance the main looper clock by hand, which pins the one-second delay exactly.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetReceiverTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(RenvaTroApplication.PREFS, Context.MODE_PRIVATE);
        // event_processed starts true so the test can see the press reset it, and the three codes
        // are distinct to show which one each action logs.
        prefs.edit().putString("server_ip", "127.0.0.1").putBoolean("event_processed", true)
                .putString("sos_alarm_code", "SOS1").putString("fire_alarm_code", "FUE1")
                .putString("assistance_alarm_code", "ASI1").apply();
    }

    /** Sends the widget's broadcast to the receiver that the manifest registers. */
    private Intent press(String action) {
        // Clears old broadcasts so that lastWidgetBroadcast sees only this press.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the press started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent widgetBroadcastAfterOneSecond() {
        // Nothing at 999 ms and a broadcast at 1000 ms pin the delay to exactly one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(lastWidgetBroadcast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return lastWidgetBroadcast();
    }

    private Intent lastWidgetBroadcast() {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.renvatro.android.laarcomplus.WIDGET_ALARM_BROADCAST".equals(intent.getAction())) last = intent;
        }
        return last;
    }

    private String log() throws Exception {
        File file = new File(app.getFilesDir(), "log.txt");
        // A missing log file reads as empty, so a press that never logs returns "".
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    private long vibration() {
        // Returns the duration in milliseconds of the last vibration request.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void alarmButtonVibratesLogsOpensSplashAndBroadcastsOneSecondLater() throws Exception {
        prefs.edit().putString("btn_home_fuego_nombre", "Incendio").apply();

        Intent started = press(WidgetReceiver.FIRE_INTENT);

        // A 500 ms vibration, then a log line with the timestamp, the configured button name, the
        // fire code and an empty extra.
        assertEquals(500, vibration());
        assertTrue(log().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;Incendio;FUE1;\n"));
        // The press marks the event as not yet processed.
        assertFalse(prefs.getBoolean("event_processed", true));
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // The started SplashActivity carries the alarm name, and the later broadcast carries it
        // again, bound to the app's package.
        assertEquals(Constants.FIRE, started.getStringExtra("alarm_to_send"));
        Intent broadcast = widgetBroadcastAfterOneSecond();
        assertEquals(Constants.FIRE, broadcast.getStringExtra("alarm_to_send"));
        assertEquals(app.getPackageName(), broadcast.getPackage());
    }

    @Test
    public void eachActionSendsItsAlarmAndLogsTheConfiguredCode() throws Exception {
        // Without configured button names, the alarm constant itself is logged as the name, and
        // SOS_TIMER logs the SOS code.
        String[][] cases = {
                {WidgetReceiver.SOS_INTENT, Constants.SOS, ";SOS;SOS1;"},
                {WidgetReceiver.SOS_TIMER_INTENT, Constants.SOS_TIMER, ";SOS_TIMER;SOS1;"},
                {WidgetReceiver.FIRE_INTENT, Constants.FIRE, ";FIRE;FUE1;"},
                {WidgetReceiver.ASSISTANCE_INTENT, Constants.ASSISTANCE, ";ASSISTANCE;ASI1;"},
        };
        for (String[] c : cases) {
            // Deleting the log in each case means contains checks only this press.
            new File(app.getFilesDir(), "log.txt").delete();
            // The action is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], press(c[0]).getStringExtra("alarm_to_send"));
            assertTrue(c[0], log().contains(c[2]));
            assertEquals(c[0], c[1], widgetBroadcastAfterOneSecond().getStringExtra("alarm_to_send"));
        }
        // A configured assistance name replaces the constant in the log.
        prefs.edit().putString("btn_home_asistencia_nombre", "Ayuda").apply();
        press(WidgetReceiver.ASSISTANCE_INTENT);
        assertTrue(log().contains(";Ayuda;ASI1;"));
    }

    @Test
    public void iAmHereOpensTheComposeScreenWithoutLogging() throws Exception {
        Intent started = press(WidgetReceiver.I_AM_HERE_INTENT);

        assertEquals(AlertaComposeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.here_i_am), started.getStringExtra("EXTRA_NAME"));
        assertEquals("SPEA", started.getStringExtra("EXTRA_ALERT_CODE"));
        assertTrue(started.getBooleanExtra("EXTRA_IS_ESTOY_AQUI", false));
        // Nothing is logged, yet the alarm broadcast still follows one second later.
        assertEquals("", log());
        assertEquals(Constants.I_AM_HERE, widgetBroadcastAfterOneSecond().getStringExtra("alarm_to_send"));
    }

    @Test
    public void withoutLoginOnlyVibratesAndShowsTheLoginError() {
        // Removing the server address gives the logged-out state.
        prefs.edit().remove("server_ip").apply();

        // No activity starts.
        assertNull(press(WidgetReceiver.SOS_INTENT));

        assertEquals(500, vibration());
        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        // Two seconds is well past the one-second delay, so the missing broadcast was never sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(lastWidgetBroadcast());
    }
}
