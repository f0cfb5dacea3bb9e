/*
 * Wraps one ProductDetails so callers read its id and one-time offer price; GoogleBillingUtil
 * keeps one per product id in detailsMap.
 */
package com.ralvodex.sdk.purchase;

import com.android.billingclient.api.ProductDetails;

/**
 * A product on sale as the store gives it: id and one-time price.
 */
public class GoogleDetails {
    final ProductDetails productDetails;

    GoogleDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public String getProductId() {
        return productDetails.getProductId();
    }

    public String getFormattedPrice() {
        return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    /**
     * Micros are millionths of the currency unit, so 990000 means 0.99.
     */
    public long getPriceAmountMicros() {
        return productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
    }

    public String getPriceCurrencyCode() {
        return productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
    }
}
