/*
 * Maps ad type code 1 to "generic" and 2 to "video".
 */
package com.tapjoy.internal;

public final class l1 {
    public static String a(int adType) {
        switch (adType) {
            case 1:
                return "generic";
            case 2:
                return "video";
            default:
                // Any other code throws NullPointerException, since null is thrown.
                throw null;
        }
    }
}
