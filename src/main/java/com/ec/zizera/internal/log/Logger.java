package com.ec.zizera.internal.log;

import android.util.Log;

import com.ec.zizera.internal.configuration.Settings;

/**
 * Static front for android.util.Log. Plain messages go out at debug level under one tag, errors at
 * error level. A null message is logged as "null".
 */
public class Logger {

    private static final String TAG = "Zizera";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String message, Throwable throwable) {
        Log.d(TAG, String.valueOf(message), throwable);
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    /**
     * Logs the milliseconds elapsed since Settings.appBreakupStartTime, labelled with step.
     */
    public static void showBreakupLoadingTime(String step) {
        long elapsed = System.currentTimeMillis() - Settings.appBreakupStartTime;
        Log.d(TAG, "BREAKUP " + step + " :: " + elapsed + " ms");
    }
}
