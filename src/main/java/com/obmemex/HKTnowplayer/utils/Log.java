/*
 * Forwards each level's call unchanged to android.util.Log, giving the app one class of its own to
 * log through.
 */
package com.obmemex.HKTnowplayer.utils;

/**
 * The app's log: android.util.Log, with the same calls.
 */
public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    /**
     * Passes the throwable on, so android.util.Log adds its stack trace to the warning.
     */
    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
