package com.ralvodex.sdk.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.cache.OrderDatabase;
import com.ralvodex.sdk.purchase.util.LogUtils;

/**
 * Verifies purchases on the device (there is no verification server): a purchase is valid when it
 * is for this app, has a purchase token and is for a product whose details the store gave. Details
 * may still be loading when a purchase comes in, so the check waits for them once a second, for at
 * most maxVerifyTime seconds. The result is written to the order cache and reported to the listener.
 */
public class VerifyPurchaseUtil {
    private static final VerifyPurchaseUtil instance = new VerifyPurchaseUtil();
    private int maxVerifyTime;
    private OnVerifyPurchaseListener listener;
    private Context context;
    private Handler handler;

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase googlePurchase);

        void onVerifyError(int responseCode, GooglePurchase googlePurchase);
    }

    public static VerifyPurchaseUtil getInstance() {
        return instance;
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int seconds) {
        maxVerifyTime = seconds;
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        return this;
    }

    public void verifyPurchase(int responseCode, Purchase purchase) {
        verifyPurchase(responseCode, purchase, null);
    }

    public void verifyPurchase(int responseCode, Purchase purchase, String notes) {
        verify(responseCode, purchase, notes, 0);
    }

    private void verify(final int responseCode, final Purchase purchase, final String notes, final int waited) {
        GoogleDetails details = GoogleBillingUtil.getInstance().getDetails(purchase.getProducts().get(0));
        if (details == null && waited < maxVerifyTime) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    verify(responseCode, purchase, notes, waited + 1);
                }
            }, 1000);
            return;
        }
        GooglePurchase googlePurchase = new GooglePurchase(responseCode, purchase, details, notes);
        boolean valid = details != null && context.getPackageName().equals(purchase.getPackageName())
                && !TextUtils.isEmpty(purchase.getPurchaseToken());
        googlePurchase.state = valid ? 1 : 0;
        googlePurchase.resultTime = System.currentTimeMillis();
        LogUtils.info("SDK_YiFans_Verify", "verify " + purchase.getOrderId() + " valid:" + valid);
        OrderDatabase orderDatabase = OrderDatabase.getInstance(context);
        orderDatabase.updateSkuInfo(purchase.getOrderId(), googlePurchase.getSkuType(), googlePurchase);
        orderDatabase.updateVerStatus(purchase.getOrderId(), googlePurchase, googlePurchase.state);
        if (valid) {
            listener.onVerifyFinish(googlePurchase);
        } else {
            listener.onVerifyError(responseCode, googlePurchase);
        }
    }
}
