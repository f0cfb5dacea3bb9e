/*
 * Reads one value from the application's manifest meta-data and returns it as a string.
 */
package com.zenratra.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * The manifest meta-data value of the application, or null when it is absent.
     */
    public static String getMetaDataInApp(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Checking the key first keeps String.valueOf from turning a missing entry into the
            // text "null".
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            DLog.e(e);
            return null;
        }
    }
}
