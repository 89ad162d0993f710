/*
 * Appends one semicolon-separated line per widget alarm: timestamp, alarm name, alarm code and
 * extra.
 */
package com.renvatro.android.smartpanicsNG.features.log;

import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Appends the app's events to the log file "log.txt" in the app's files folder. */
public class ReadWriteLog {

    public void logWidgetClickAlarm(String alarmName, String alarmCode, String extra) {
        File file = new File(RenvaTroApplication.getAppContext().getFilesDir(), "log.txt");
        // Passing true opens the file in append mode, and try-with-resources closes the writer
        // even when the write fails.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(ToolBox.getLogDateString() + ";" + alarmName + ";" + alarmCode + ";" + extra + "\n");
        } catch (IOException e) {
            // A failure is only logged, so the caller never learns that the entry is missing.
            Log.e("ReadWriteLog", "log not written", e);
        }
    }
}
