/*
 * Writes SDK messages to logcat under one tag: d is dropped unless setDebug(true) was called,
 * while both e methods always log, the Throwable form with its stack trace.
 */
package com.zenratra.utils;

import android.util.Log;

/**
 * SDK log: d only while debug is on, e always.
 */
public class DLog {
    private static final String TAG = "Zenratra";
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
