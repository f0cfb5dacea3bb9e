// Stand-in for Adjust's attribution SDK: onCreate gives the device a random adid; what is tracked
// is only logged.
package com.adjust.sdk;

import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static volatile String adid;

    public static void onCreate(AdjustConfig config) {
        // A new random id each onCreate; the real SDK's adid is assigned by Adjust's servers and
        // kept.
        adid = UUID.randomUUID().toString().replace("-", "");
        Log.d(TAG, "started " + config.environment + " app " + config.appToken + ", adid " + adid);
    }

    public static void onResume() {
        Log.d(TAG, "resume");
    }

    public static void onPause() {
        Log.d(TAG, "pause");
    }

    public static String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "event " + event.eventToken + " " + event.callbackParameters);
    }

    public static void trackAdRevenue(AdjustAdRevenue revenue) {
        Log.d(TAG, "ad revenue " + revenue.source + " " + revenue.revenue + " " + revenue.currency
                + " network=" + revenue.network + " unit=" + revenue.unit + " placement=" + revenue.placement);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.d(TAG, "third party sharing " + sharing.enabled + " " + sharing.granularOptions);
    }
}
