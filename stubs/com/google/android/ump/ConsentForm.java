// Stand-in for Google's UMP consent SDK: the consent form. There is no user to answer it here, so
// show() closes it at once, leaving the consent status as it was, and reports no error.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
