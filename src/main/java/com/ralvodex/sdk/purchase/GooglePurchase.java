/*
 * Copies one Play Purchase into plain fields, adding the price from its cached details.
 * GoogleBillingUtil builds these for the unconsumed-purchase list, and VerifyPurchaseUtil builds
 * them and then fills in state and resultTime, which it can set because they are package-visible.
 */
package com.ralvodex.sdk.purchase;

import com.android.billingclient.api.Purchase;

/**
 * A purchase as verification reports it. purchaseState follows the verification convention
 * (0 purchased, 1 canceled, 2 pending), state is the verification result (1 valid, 0 not), and
 * consumptionState is 0 until consumed. The subscription and server fields stay 0: only in-app
 * products are sold and verification is done on the device.
 */
public class GooglePurchase {
    private String orderId;
    private int purchaseType;
    private String packageName;
    private long purchaseTime;
    private String purchaseToken;
    private String productId;
    private String skuType;
    private int billingResponse;
    /**
     * Stays 0 when GoogleBillingUtil builds the object, since no check runs there, so 0 does not
     * alone mean a failed verification.
     */
    int state;
    private int purchaseState;
    private int consumptionState;
    private String price;
    private String priceCurrencyCode;
    private long priceAmountMicros;
    private long startTimeMillis;
    private long expiryTimeMillis;
    private long serverTimeMillis;
    private int subPaymentState;
    /**
     * Time of the verification result in epoch milliseconds; 0 until VerifyPurchaseUtil sets it.
     */
    long resultTime;
    private long localTime;
    private String notes;
    private boolean autoRenewing;

    GooglePurchase(int billingResponse, Purchase purchase, GoogleDetails details, String notes) {
        this.billingResponse = billingResponse;
        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        purchaseTime = purchase.getPurchaseTime();
        purchaseToken = purchase.getPurchaseToken();
        // Only the first product is kept; a purchase of several products keeps just the first id.
        productId = purchase.getProducts().get(0);
        // The same string BillingClient.ProductType.INAPP holds.
        skuType = "inapp";
        // Maps Play's states onto the verification convention: PURCHASED gives 0, PENDING 2, and
        // anything else, such as an unspecified state, 1.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            purchaseState = 0;
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            purchaseState = 2;
        } else {
            purchaseState = 1;
        }
        // A product whose details never came has no known price.
        price = "0";
        // Without details priceCurrencyCode stays null and priceAmountMicros 0 beside the price
        // "0".
        if (details != null) {
            price = details.getFormattedPrice();
            priceCurrencyCode = details.getPriceCurrencyCode();
            priceAmountMicros = details.getPriceAmountMicros();
        }
        // Device clock at construction, so it is when this copy was made, not when the purchase
        // happened (purchaseTime).
        localTime = System.currentTimeMillis();
        this.notes = notes;
    }

    public String getOrderId() { return orderId; }
    public int getPurchaseType() { return purchaseType; }
    public String getPackageName() { return packageName; }
    public long getPurchaseTime() { return purchaseTime; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getProductId() { return productId; }
    public String getSkuType() { return skuType; }
    public int getBillingResponse() { return billingResponse; }
    public int getState() { return state; }
    public int getPurchaseState() { return purchaseState; }
    public int getConsumptionState() { return consumptionState; }
    public String getPrice() { return price; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
    public long getPriceAmountMicros() { return priceAmountMicros; }
    public long getStartTimeMillis() { return startTimeMillis; }
    public long getExpiryTimeMillis() { return expiryTimeMillis; }
    public long getServerTimeMillis() { return serverTimeMillis; }
    public int getSubPaymentState() { return subPaymentState; }
    public long getResultTime() { return resultTime; }
    public long getLocalTime() { return localTime; }
    public String getNotes() { return notes; }
    public boolean isAutoRenewing() { return autoRenewing; }
}
