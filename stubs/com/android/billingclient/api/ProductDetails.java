// Stand-in for Google Play Billing (com.android.billingclient), not rebuilt: only the members the purchase code calls.
package com.android.billingclient.api;

import java.util.Locale;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, long priceAmountMicros) {
        this.productId = productId;
        this.offer = new OneTimePurchaseOfferDetails(priceAmountMicros);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return String.format(Locale.US, "$%.2f", priceAmountMicros / 1000000.0);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        /**
         * Always US dollars here, where Play gives the buyer's own currency and formatting.
         */
        public String getPriceCurrencyCode() {
            return "USD";
        }
    }
}
