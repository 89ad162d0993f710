/*
 * Alarm names shared by the widget, its log lines and HomeActivity, which acts only on SOS_TIMER.
 */
package com.renvatro.android.smartpanicsNG.utils;

/** The alarm names the widget sends in "alarm_to_send". */
public class Constants {
    public static final String SOS = "SOS";
    public static final String SOS_TIMER = "SOS_TIMER";
    public static final String FIRE = "FIRE";
    public static final String ASSISTANCE = "ASSISTANCE";
    public static final String I_AM_HERE = "I_AM_HERE";
}
