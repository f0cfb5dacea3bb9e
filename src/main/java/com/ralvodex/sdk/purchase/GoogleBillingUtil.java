/*
 * Runs Google Play in-app purchases through one shared instance. Options and listeners go in
 * through the chained setters before build, which creates the order cache and BillingClient and
 * starts the connection. purchaseInApp only opens the store sheet; its outcome comes back through
 * purchasesUpdatedListener, and bought purchases from there or from queryPurchasesInApp pass
 * through recordOrder and afterPurchase. detailsMap is the state shared with VerifyPurchaseUtil,
 * which reads prices through getDetails. Listeners are called without null checks, so each one a
 * path fires must be set before that path runs.
 */
package com.ralvodex.sdk.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralvodex.sdk.purchase.cache.OrderDatabase;
import com.ralvodex.sdk.purchase.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * In-app purchases through Google Play Billing. Once connected it loads the details of the
 * in-app products and picks up bought purchases not yet consumed. Every bought purchase is recorded
 * in the order cache (OrderDatabase), verified when a verifier is set, and consumed when
 * autoConsumeAsync is on.
 */
public class GoogleBillingUtil {
    private static final String TAG = "SDK_YiFans_Billing";
    /**
     * Created once at class load; VerifyPurchaseUtil reads product details through getInstance, so
     * only details cached in this instance count for verification.
     */
    private static final GoogleBillingUtil instance = new GoogleBillingUtil();

    /**
     * Null until build. queryInventoryInApp and purchaseInApp check it and isReady first, but
     * queryPurchasesInApp, queryHistoryInApp and consume use it directly, so they need build to
     * have run.
     */
    private BillingClient billingClient;
    /**
     * Set by build; recordOrder, consume and updateStatus write through it, so they too need build
     * first.
     */
    private OrderDatabase orderDatabase;
    private VerifyPurchaseUtil verifyPurchaseUtil;
    /**
     * Ids asked for when setup succeeds; the default empty array asks for none. It is read when
     * the query runs, so set it before build.
     */
    private String[] inAppSKUS = new String[0];
    /**
     * False by default: purchases are recorded and verified but left unconsumed, and Play does not
     * sell the same in-app product again until it is consumed.
     */
    private boolean autoConsumeAsync;
    /**
     * Product id to its latest details. Each details answer adds or replaces entries and none is
     * ever removed, so an id the store stops returning keeps its old entry.
     */
    private final Map<String, GoogleDetails> detailsMap = new HashMap<>();

    private OnStartSetupFinishedListener onStartSetupFinishedListener;
    private OnQueryFinishedListener onQueryFinishedListener;
    private OnQueryUnConsumeOrderListener onQueryUnConsumeOrderListener;
    private OnPurchaseFinishedListener onPurchaseFinishedListener;
    private OnConsumeFinishedListener onConsumeFinishedListener;
    private OnQueryHistoryQurchaseListener onQueryHistoryQurchaseListener;
    private OnQueryPurchasesAsyncListener onQueryPurchasesAsyncListener;

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String type, List<GoogleDetails> googleDetailsList);

        void onQueryFail(int responseCode, String type, List<GoogleDetails> failGoogleDetailsList);

        void onQueryError();
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> googlePurchaseList);

        void onQueryUnConsumeFail(int responseCode, String type);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchasePending(int responseCode, Purchase purchase);

        void onPurchaseCanceled();

        void onPurchaseFailed(int responseCode);

        void onPurchaseError(String sku);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String sku);

        void onRepeatConsume(String sku);

        void onConsumeFail(int responseCode, String sku);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchaseList);
    }

    public interface OnQueryPurchasesAsyncListener {
        void onQueryPurchasesAsyncCallback(String skuType, List<Purchase> purchaseList);
    }

    public static GoogleBillingUtil getInstance() {
        return instance;
    }

    /**
     * Writes the static LogUtils.debug, so it turns info logging on or off for every user of
     * LogUtils in the process, not only for this class.
     */
    public GoogleBillingUtil setDebugAble(boolean debugAble) {
        LogUtils.debug = debugAble;
        return this;
    }

    /**
     * Null turns verification off: afterPurchase and the pending branch skip it.
     */
    public GoogleBillingUtil setAutoVerifyPurchase(VerifyPurchaseUtil verifyPurchaseUtil) {
        this.verifyPurchaseUtil = verifyPurchaseUtil;
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] inAppSKUS) {
        this.inAppSKUS = inAppSKUS;
        return this;
    }

    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsumeAsync) {
        this.autoConsumeAsync = autoConsumeAsync;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        onStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        onQueryFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
        onQueryUnConsumeOrderListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        onPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        onConsumeFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
        onQueryHistoryQurchaseListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener listener) {
        onQueryPurchasesAsyncListener = listener;
        return this;
    }

    public GoogleBillingUtil build(Context context) {
        orderDatabase = OrderDatabase.getInstance(context);
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous, so build returns before setup succeeds or fails. A
        // disconnect is only reported through onSetupError; nothing here connects again.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onStartSetupFinishedListener.onSetupSuccess();
                    // Both queries are asynchronous and run side by side, so a purchase may be
                    // handled before detailsMap holds its product; GooglePurchase then gets price
                    // "0" and VerifyPurchaseUtil waits up to its limit for the details.
                    queryInventoryInApp();
                    queryPurchasesInApp();
                } else {
                    onStartSetupFinishedListener.onSetupFail(result.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                onStartSetupFinishedListener.onSetupError();
            }
        });
        return this;
    }

    /**
     * Null when no details answer has contained this id yet. Package-private for
     * VerifyPurchaseUtil, which polls it until the details arrive.
     */
    GoogleDetails getDetails(String productId) {
        return detailsMap.get(productId);
    }

    /**
     * Sends one request holding an INAPP entry per id, in the given order; the answer reaches the
     * listener asynchronously.
     */
    private void queryDetails(List<String> productIds, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    /**
     * Wraps each answer in a GoogleDetails, caches it by product id and returns the wraps in
     * answer order. Ids the store did not return are simply absent: asking for ["a", "b"] when
     * only "a" exists gives one entry and leaves any older "b" entry in detailsMap.
     */
    private List<GoogleDetails> keepDetails(List<ProductDetails> productDetailsList) {
        List<GoogleDetails> list = new ArrayList<>();
        for (ProductDetails productDetails : productDetailsList) {
            GoogleDetails googleDetails = new GoogleDetails(productDetails);
            detailsMap.put(productDetails.getProductId(), googleDetails);
            list.add(googleDetails);
        }
        return list;
    }

    public void queryInventoryInApp() {
        // Without a built, connected client this reports onQueryError and sends nothing.
        if (billingClient == null || !billingClient.isReady()) {
            onQueryFinishedListener.onQueryError();
            return;
        }
        List<String> productIds = new ArrayList<>();
        Collections.addAll(productIds, inAppSKUS);
        queryDetails(productIds, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
                // Caching happens before the code check, so whatever details came back are kept
                // and also passed to onQueryFail.
                List<GoogleDetails> list = keepDetails(productDetailsList);
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onQueryFinishedListener.onQuerySuccess(BillingClient.ProductType.INAPP, list);
                } else {
                    onQueryFinishedListener.onQueryFail(result.getResponseCode(), BillingClient.ProductType.INAPP, list);
                }
            }
        });
    }

    /**
     * Fetches fresh details for this one sku instead of using detailsMap, so the sku need not be
     * in inAppSKUS.
     */
    public void purchaseInApp(final Activity activity, final String sku) {
        if (billingClient == null || !billingClient.isReady()) {
            onPurchaseFinishedListener.onPurchaseError(sku);
            return;
        }
        queryDetails(Collections.singletonList(sku), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
                keepDetails(productDetailsList);
                // Fails with onPurchaseError when the call failed or the store knows no product
                // with this id, which gives an empty list.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                    onPurchaseFinishedListener.onPurchaseError(sku);
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetailsList.get(0))
                                        .build()))
                        .build();
                // OK here only means the store sheet opened; the purchase result arrives later in
                // purchasesUpdatedListener. Only a failure to open is reported from here.
                int code = billingClient.launchBillingFlow(activity, params).getResponseCode();
                if (code != BillingClient.BillingResponseCode.OK) {
                    onPurchaseFinishedListener.onPurchaseFailed(code);
                }
            }
        });
    }

    /**
     * Receives results of the store flow. With OK each purchase is handled by state: PURCHASED is
     * recorded, reported and passed to afterPurchase; PENDING is reported and verified but neither
     * recorded nor consumed; other states are ignored. OK with a null list falls to the last
     * branch, so onPurchaseFailed gets the OK code.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            int code = result.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        recordOrder(purchase);
                        // Completion is reported before verification and consumption start.
                        onPurchaseFinishedListener.onPurchaseCompleted(code, purchase);
                        afterPurchase(code, purchase);
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        onPurchaseFinishedListener.onPurchasePending(code, purchase);
                        if (verifyPurchaseUtil != null) {
                            verifyPurchaseUtil.verifyPurchase(code, purchase);
                        }
                    }
                }
            } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                onPurchaseFinishedListener.onPurchaseCanceled();
            } else {
                onPurchaseFinishedListener.onPurchaseFailed(code);
            }
        }
    };

    /**
     * Inserts only when orderId is not yet stored, so a purchase seen twice, first from this flow
     * and again from queryPurchasesInApp, keeps one row and its statuses are not reset.
     */
    private void recordOrder(Purchase purchase) {
        if (!orderDatabase.hasOrder(purchase.getOrderId())) {
            orderDatabase.insertPurchasedOrder(purchase.getOrderId(), purchase.getPurchaseTime(), purchase);
        }
    }

    /**
     * Verification is started before consumption, but both finish asynchronously in either order.
     * Each later query that still sees the purchase unconsumed starts both again.
     */
    private void afterPurchase(int code, Purchase purchase) {
        if (verifyPurchaseUtil != null) {
            verifyPurchaseUtil.verifyPurchase(code, purchase);
        }
        if (autoConsumeAsync) {
            consume(purchase);
        }
    }

    private void consume(final Purchase purchase) {
        // Only the first product of the purchase names it in the callbacks.
        final String sku = purchase.getProducts().get(0);
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                        int code = result.getResponseCode();
                        if (code == BillingClient.BillingResponseCode.OK) {
                            // A consumed purchase counts as acknowledged too.
                            orderDatabase.updateConsumeStatus(purchaseToken, 1);
                            orderDatabase.updateAcknowledgeStatus(purchase.getOrderId(), 1);
                            onConsumeFinishedListener.onConsumeSuccess(sku);
                        } else if (code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                            onConsumeFinishedListener.onRepeatConsume(sku);
                        } else {
                            onConsumeFinishedListener.onConsumeFail(code, sku);
                        }
                    }
                });
    }

    /**
     * Bought purchases not yet consumed (a purchase whose consumption did not happen, or one bought
     * while the app was away) are recorded, verified and consumed like a new purchase.
     */
    public void queryPurchasesInApp() {
        // Asks for the INAPP purchases the account owns now, which includes pending ones as well
        // as bought ones not yet consumed.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        int code = result.getResponseCode();
                        // The raw list goes to this listener before the code is checked, so it is
                        // called even when the query failed.
                        onQueryPurchasesAsyncListener.onQueryPurchasesAsyncCallback(BillingClient.ProductType.INAPP, purchases);
                        if (code != BillingClient.BillingResponseCode.OK) {
                            onQueryUnConsumeOrderListener.onQueryUnConsumeFail(code, BillingClient.ProductType.INAPP);
                            return;
                        }
                        List<GooglePurchase> list = new ArrayList<>();
                        for (Purchase purchase : purchases) {
                            // Details may still be missing here; the entry then carries price "0"
                            // and no currency.
                            list.add(new GooglePurchase(code, purchase, getDetails(purchase.getProducts().get(0)), null));
                        }
                        // The success list holds pending purchases too (purchaseState 2), while
                        // the loop below records and processes only PURCHASED ones.
                        onQueryUnConsumeOrderListener.onQueryUnConsumeSuccess(code, list);
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                recordOrder(purchase);
                                afterPurchase(code, purchase);
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds each history record as a Purchase from its JSON and signature, so the listener gets
     * the same type as the other callbacks.
     */
    public void queryHistoryInApp() {
        billingClient.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records) {
                        List<Purchase> purchases = new ArrayList<>();
                        try {
                            // A null record list is treated as empty, so the listener still gets
                            // an empty list.
                            for (PurchaseHistoryRecord record : records == null ? new ArrayList<PurchaseHistoryRecord>() : records) {
                                purchases.add(new Purchase(record.getOriginalJson(), record.getSignature()));
                            }
                        } catch (JSONException e) {
                            LogUtils.error(TAG, "history record: " + e.getMessage());
                        }
                        onQueryHistoryQurchaseListener.onPurchaseHistoryResponse(BillingClient.ProductType.INAPP,
                                result.getResponseCode(), purchases);
                    }
                });
    }

    /** Marks the order as delivered with the purchase state the game got it in. */
    public void updateStatus(String orderId, int state) {
        // The state goes to the cache row of this order id as given, with no check here that the
        // order was recorded.
        orderDatabase.updateDeliveryStatus(orderId, state);
    }
}
