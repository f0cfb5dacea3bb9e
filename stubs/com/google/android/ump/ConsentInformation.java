// Stand-in for Google's UMP consent SDK: the consent status. An update decides EEA from the debug
// geography when one is set, else from the device locale's country; in the EEA (and UK/CH) consent
// is REQUIRED until obtained, elsewhere NOT_REQUIRED. The update answers at once on the caller's
// thread.
package com.google.android.ump;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ConsentInformation {
    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final Set<String> EEA = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB", "CH"));

    int consentStatus = ConsentStatus.UNKNOWN;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        int geography = params.debugSettings == null ? ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
                : params.debugSettings.debugGeography;
        boolean eea = geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
                ? EEA.contains(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT))
                : geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        if (!eea) {
            consentStatus = ConsentStatus.NOT_REQUIRED;
        } else if (consentStatus != ConsentStatus.OBTAINED) {
            consentStatus = ConsentStatus.REQUIRED;
        }
        success.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    /** A form is there to show whenever consent is still required. */
    public boolean isConsentFormAvailable() {
        return consentStatus == ConsentStatus.REQUIRED;
    }
}
