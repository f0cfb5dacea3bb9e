// Stand-in for Google Play Billing (com.android.billingclient), not rebuilt: only the members the purchase code calls.
// It answers unpaid: product details come back for the requested products (price from the id's last
// dot-part in cents), a purchase ends as USER_CANCELED and no purchase is owned. Only a test may set
// it paid; then a purchase completes, stays owned until consumed and shows in the history.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    static boolean paid;
    static final List<Purchase> owned = new ArrayList<>();
    static final List<Purchase> bought = new ArrayList<>();

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build here accepts a missing listener and no enablePendingPurchases call, both of which
         * the real builder rejects.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Setup always succeeds at once and onBillingServiceDisconnected is never called,
                // unlike a real connection to the Play service.
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String[] parts = product.productId.split("\\.");
            String cents = parts[parts.length - 1];
            if (cents.matches("[0-9]+")) {
                // Cents times 10000 gives micros: an id ending .499 costs 4990000 micros, shown as
                // $4.99; ids not ending in digits are left out, where Play looks products up.
                found.add(new ProductDetails(product.productId, Long.parseLong(cents) * 10000));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> result = new ArrayList<>();
        if (paid) {
            ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", "GPA.STANDIN-" + (bought.size() + 1) + "-" + System.nanoTime())
                        .put("packageName", activity.getPackageName())
                        .put("productId", details.getProductId())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("quantity", 1);
                // The purchase carries an empty signature, unlike Play's signed purchases.
                Purchase purchase = new Purchase(json.toString(), "");
                owned.add(purchase);
                bought.add(purchase);
                result.add(purchase);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (result.isEmpty()) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), result);
                }
            }
        });
        // No purchase screen is shown and OK is always returned; the outcome comes only through
        // the listener.
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(purchase);
                code = BillingResponseCode.OK;
                break;
            }
        }
        final BillingResult result = new BillingResult(code);
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> list = new ArrayList<>(owned);
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, final PurchaseHistoryResponseListener l) {
        final List<PurchaseHistoryRecord> list = new ArrayList<>();
        for (Purchase purchase : bought) {
            list.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }
}
