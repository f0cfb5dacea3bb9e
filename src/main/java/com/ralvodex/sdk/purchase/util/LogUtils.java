package com.ralvodex.sdk.purchase.util;

import android.util.Log;

/**
 * Log of the purchase SDK: info lines only while debug is on (GoogleBillingUtil.setDebugAble),
 * errors always.
 */
public class LogUtils {
    public static boolean debug;

    public static void info(String tag, String message) {
        if (debug) {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
