// Stand-in for Google Play Billing (com.android.billingclient), not rebuilt: only the members the purchase code calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
