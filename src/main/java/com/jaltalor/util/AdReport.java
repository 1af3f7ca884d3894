/*
 * Logging front for ads under one tag: debug-level messages are written only while enabled is set,
 * while info messages and reports are always written.
 */
package com.jaltalor.util;

import android.util.Log;

import com.StringDecoder;

public class AdReport {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    public static boolean enabled = false;
    public static boolean debugMode = false;

    public static void log(String message) {
        // The tests switch this flag on to see debug toasts and logs.
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void logDebug(Object message) {
        log(String.valueOf(message));
    }

    public static void debug(String message) {
        log(message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void info(String message) {
        logInfo(message);
    }

    public static void report(String event) {
        logInfo(event);
    }
}
