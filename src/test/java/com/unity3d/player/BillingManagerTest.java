/*
 * Starts BillingManager on a plain activity and lets its startup finish before capturing
 * System.out, so only the output of each test's own UnityBridge call is checked. Every call is
 * followed by idling the main looper so queued callbacks have printed.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvodex.sdk.purchase.cache.OrderDatabase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The billing jobs the game calls through UnityBridge, against the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private static final String SKU = "g7_asba012306001.100gems.199";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream oldOut;
    private final UnityBridge bridge = new UnityBridge();

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayerActivity.billingManager = new BillingManager();
        ShadowLooper.idleMainLooper();
        oldOut = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(oldOut);
    }

    @Test
    public void payingEndsCanceledAndRecordsNoOrder() {
        // Counting before and after the call shows the pay call writes no order row.
        int orders = OrderDatabase.getInstance(null).queryAllOrders().size();
        bridge.OnPay(SKU);
        ShadowLooper.idleMainLooper();
        // The pay call must end with status 2 for the SKU and without PaySuccessCallBack.
        assertTrue(out.toString().contains("UnitySendMessage UnityBridge OnPurchaseSuccess 2|" + SKU));
        assertFalse(out.toString().contains("PaySuccessCallBack"));
        assertEquals(orders, OrderDatabase.getInstance(null).queryAllOrders().size());
    }

    @Test
    public void inventorySendsEveryProductWithItsPrice() {
        bridge.QueryInventoryInApp();
        ShadowLooper.idleMainLooper();
        String text = out.toString();
        assertTrue(text.contains("UnitySendMessage UnityBridge OnPurchasePrice " + SKU + "|$1.99|1.99|USD"));
        assertTrue(text.contains("OnPurchasePrice g7_asba012306001.15800gems.9999|$99.99|99.99|USD"));
        // Splitting on the marker gives one piece more than its occurrences; for example "aXbXc"
        // gives 3 pieces for 2 markers. This counts 65 price messages.
        assertEquals(65, text.split("OnPurchasePrice").length - 1);
    }

    @Test
    public void historyIsEmpty() {
        bridge.QueryHistoryInApp();
        ShadowLooper.idleMainLooper();
        // The history result is the SKU list, empty here.
        assertTrue(out.toString().contains("UnitySendMessage UnityBridge OnPurchaseHistoryResponse {\"skus\":\"[]\"}"));
    }
}
