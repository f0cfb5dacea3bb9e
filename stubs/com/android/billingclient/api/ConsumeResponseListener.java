// Stand-in for Google Play Billing (com.android.billingclient), not rebuilt: only the members the purchase code calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
