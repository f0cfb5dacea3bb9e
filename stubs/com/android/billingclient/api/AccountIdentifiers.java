// Stand-in for Google Play Billing (com.android.billingclient), not rebuilt: only the members the purchase code calls.
// No obfuscated account ids are ever set here, so Purchase.getAccountIdentifiers gives null.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private AccountIdentifiers() {
    }
}
