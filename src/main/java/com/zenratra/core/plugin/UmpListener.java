package com.zenratra.core.plugin;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/**
 * Steps of the UMP consent flow run by BaseAgent.onCreate.
 */
public interface UmpListener {
    void onConsentInfoUpdateSuccess();

    void onConsentInfoUpdateFailure(FormError formError);

    void onConsentFormLoadSuccess(ConsentForm consentForm);

    void onConsentFormLoadFailure(FormError formError);

    /** formError is null when the form closed without an error. */
    void onConsentFormDismissed(FormError formError);

    /** The form was not shown; code and data say why. */
    void onFormCallback(int code, String data);
}
