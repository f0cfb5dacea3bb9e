// Stand-in for AppLovin's AppLovinPrivacySettings: the consent flags passed to the ad networks.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    static boolean hasUserConsent;
    static boolean ageRestrictedUser;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        ageRestrictedUser = restricted;
    }
}
