/*
 * Runs the game's pay and history calls through UnityBridge with BillingClient.paid set. It reads
 * what reaches Unity from captured System.out and the stored orders from OrderDatabase. Each test
 * starts BillingManager itself after setUp, so startup work is captured. Each test idles the main
 * looper after every call so queued billing callbacks run before the checks.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvodex.sdk.purchase.cache.OrderDatabase;
import com.unity3d.player.BillingManager;
import com.unity3d.player.UnityBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Purchases with the billing stand-in set to paid (only tests may), and the orders they leave. */
@RunWith(RobolectricTestRunner.class)
public class PaidBillingTest {
    private static final String SKU = "g7_asba012306001.100gems.199";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream oldOut;
    private final UnityBridge bridge = new UnityBridge();

    @Before
    public void setUp() {
        // Set before start() so the manager created there sees paid billing.
        BillingClient.paid = true;
        oldOut = System.out;
        // Autoflush makes every println visible to out.toString() at once.
        System.setOut(new PrintStream(out, true));
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.setOut(oldOut);
        BillingClient.paid = false;
        // owned and bought are static lists, so they are emptied here; otherwise the next test
        // would see these purchases.
        BillingClient.owned.clear();
        BillingClient.bought.clear();
    }

    private void start() {
        UnityPlayerActivity.billingManager = new BillingManager();
        ShadowLooper.idleMainLooper();
    }

    private String orderLine(String orderId) {
        // Returns the first stored line containing the id, or null when none does; contains
        // matches the id anywhere in the line.
        for (String line : OrderDatabase.getInstance(null).queryAllOrders()) {
            if (line.contains(orderId)) {
                return line;
            }
        }
        return null;
    }

    @Test
    public void paidPurchaseIsDeliveredConsumedAndRecorded() {
        start();
        bridge.OnPay(SKU);
        ShadowLooper.idleMainLooper();
        // The purchase made by the paid call is in bought, so its order id is known only now.
        String orderId = BillingClient.bought.get(0).getOrderId();
        String text = out.toString();
        assertTrue(text.contains("UnitySendMessage UnityBridge PaySuccessCallBack " + SKU));
        // The fields are pipe-separated: status 0, the SKU, price 1.99, currency USD, the order
        // id, then 0.
        assertTrue(text.contains("UnitySendMessage UnityBridge OnPurchaseSuccess 0|" + SKU + "|1.99|USD|" + orderId + "|0"));
        assertTrue(BillingClient.owned.isEmpty());
        String line = orderLine(orderId);
        // 1990000 is the 1.99 price in millionths: 1.99 × 1,000,000.
        assertTrue(line, line.contains("sku:" + SKU + " 当前单位：1990000"));
        assertTrue(line, line.endsWith("消耗状态：1 确认状态：1 验证状态：1 发货状态：1"));
    }

    @Test
    public void eachPurchaseOfOneProductIsItsOwnOrderAndInTheHistory() {
        start();
        bridge.OnPay(SKU);
        ShadowLooper.idleMainLooper();
        bridge.OnPay(SKU);
        ShadowLooper.idleMainLooper();
        // Two buys of the same SKU must give two separate purchases, each with its own stored
        // order.
        assertEquals(2, BillingClient.bought.size());
        for (Purchase purchase : BillingClient.bought) {
            assertTrue(orderLine(purchase.getOrderId()).contains("消耗状态：1"));
        }
        bridge.QueryHistoryInApp();
        ShadowLooper.idleMainLooper();
        // History lists the SKU once per purchase, inside one bracketed list.
        assertTrue(out.toString().contains("OnPurchaseHistoryResponse {\"skus\":\"[" + SKU + ", " + SKU + "]\"}"));
    }

    @Test
    public void ownedPurchaseOfAProductNotOnSaleFailsVerificationAtStart() throws Exception {
        String unknown = "g7_asba012306001.unknown";
        Purchase left = new Purchase(new JSONObject().put("orderId", "GPA.LEFT-1")
                .put("packageName", UnityPlayer.currentActivity.getPackageName()).put("productId", unknown)
                .put("purchaseTime", 1600000000000L).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", "left-token").toString(), "");
        // The purchase is owned before start(), so the manager meets it during startup rather than
        // through a pay call.
        BillingClient.owned.add(left);
        start();
        // Right after start the order is already stored with its 验证状态 flag at 0, and nothing has
        // been reported to Unity yet.
        assertTrue(orderLine("GPA.LEFT-1").contains("验证状态：0"));
        assertFalse(out.toString().contains("OnPurchaseSuccess"));
        // Advancing the main looper clock by 15 seconds runs the delayed tasks. After that the
        // result is sent with status 3, price 0 and currency null.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        String text = out.toString();
        assertTrue(text, text.contains("UnitySendMessage UnityBridge OnPurchaseSuccess 3|" + unknown + "|0|null|GPA.LEFT-1|0"));
        assertFalse(text.contains("PaySuccessCallBack"));
        String line = orderLine("GPA.LEFT-1");
        assertTrue(line, line.contains("sku:" + unknown + " 当前单位：0"));
        assertTrue(line, line.contains("验证状态：0 发货状态：0"));
        // The unknown product's order must be the earliest one whose verification failed.
        assertEquals("GPA.LEFT-1", OrderDatabase.getInstance(null).queryEarliestVerifyFailedOrder().getString("__orderid"));
    }
}
