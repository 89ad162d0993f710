/*
 * Gives the app static access to the running Application, its private "config" preferences and
 * image files saved in its files folder. onCreate stores the instance, and every static helper and
 * nested reader goes through it, so none may run before onCreate. The nested readers keep no state
 * and read on each call, so a changed preference shows on the next getter call.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

/**
 * The app's Application. It holds the running instance and reads the settings from the
 * SharedPreferences file "config" and the configured images from the app's files folder.
 */
public class RenvaTroApplication extends Application {

    public static final String PREFS = "config";
    /**
     * Null until onCreate runs, and prefs() dereferences it.
     */
    private static RenvaTroApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static RenvaTroApplication getAppContext() {
        return instance;
    }

    /**
     * Returns a new, stateless reader on each call, as the two factories below also do.
     */
    public static ConfigData getAppConfigData() {
        return new ConfigData();
    }

    public static GlobalData getAppGlobalData() {
        return new GlobalData();
    }

    public static ServerData getAppServerData() {
        return new ServerData();
    }

    private static SharedPreferences prefs() {
        return instance.getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    /**
     * Returns null when the file is missing or does not decode, and the timer screen then uses its
     * bundled drawable.
     */
    public BitmapDrawable getBGImageBitmap() {
        return drawableFile("bg_image.png");
    }

    public BitmapDrawable getBakgroundImageBitmap() {
        return drawableFile("background_image.png");
    }

    public Bitmap getLogoImageBitmap() {
        return imageFile("logo_image.png");
    }

    private BitmapDrawable drawableFile(String name) {
        Bitmap bitmap = imageFile(name);
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * BitmapFactory returns null for a file that does not decode, so this gives null both for that
     * and for a missing file.
     */
    private Bitmap imageFile(String name) {
        File file = new File(getFilesDir(), name);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Defaults to 0 when unset; the tests show that 1 makes the timer's cancel ask for the PIN
     * first.
     */
    public int getPinAlarmRestoration() {
        return prefs().getInt("pin_alarm_restoration", 0);
    }

    /**
     * apply() writes asynchronously, so the caller returns before the value is on disk.
     */
    public void setEventProcessed(boolean processed) {
        prefs().edit().putBoolean("event_processed", processed).apply();
    }

    /**
     * Every getter defaults to an empty string, never null.
     */
    public static class ConfigData {
        public String getBtnHomeEnCaminoNombre() {
            return prefs().getString("btn_home_en_camino_nombre", "");
        }

        public String getBtnHomeFuegoNombre() {
            return prefs().getString("btn_home_fuego_nombre", "");
        }

        public String getBtnHomeAsistenciaNombre() {
            return prefs().getString("btn_home_asistencia_nombre", "");
        }

        public String getFireAlarmCode() {
            return prefs().getString("fire_alarm_code", "");
        }

        public String getAssistanceAlarmCode() {
            return prefs().getString("assistance_alarm_code", "");
        }

        public String getSosAlarmCode() {
            return prefs().getString("sos_alarm_code", "");
        }
    }

    public static class GlobalData {
        public String getPin() {
            // Null when no PIN is stored, and PinDialog then accepts no entry.
            return prefs().getString("pin", null);
        }
    }

    public static class ServerData {
        public String getIp() {
            // Null when unset; the widget tests treat that as not logged in.
            return prefs().getString("server_ip", null);
        }
    }
}
