/*
 * Starts a full UnityPlayerActivity in setUp, capturing System.out first so startup messages
 * count, then checks the messages UnityBridge sends to Unity. Most tests drain the main looper,
 * delayed tasks included, so timed ad and download steps finish before the assertions. The locale
 * test reads the region and consent state directly instead.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.zenratra.core.plugin.BaseAgent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLooper;

/** Rewarded ads and the asset pack, through UnityBridge once UnityPlayerActivity has started. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndPacksTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream oldOut;
    private final UnityBridge bridge = new UnityBridge();

    @Before
    public void setUp() {
        oldOut = System.out;
        // Captured before the activity is built, so the cancel test can find OnResState 1 without
        // running any task.
        System.setOut(new PrintStream(out, true));
        // On Wi-Fi, so the pack downloads without asking
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // setup() drives the activity through create, start and resume.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        System.setOut(oldOut);
    }

    @Test
    public void rewardedAdPlaysThroughToTheReward() {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        // Once the queued tasks have run, an ad for the shop placement must already be loaded.
        assertTrue(bridge.IsRewardAdLoaded("shop"));
        bridge.ShowRewardAd("shop");
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertTrue(out.toString().contains("UnitySendMessage UnityBridge OnRewardGet success"));
    }

    /**
     * The de-rDE qualifier runs this test under a German locale, which BaseAgent.isEu must answer
     * with 1. With no consent given, AppLovin must report none.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void anEeaUserWhoGivesNoConsentIsNotTrackedByTheAdSdk() {
        assertEquals(1, BaseAgent.isEu());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void assetPackDownloadsAtStartThroughToItsPath() {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        String text = out.toString();
        // The states must appear in the order 1, 3, 4; indexOf compares where each first appears.
        assertTrue(text, text.indexOf("OnResState 1") < text.indexOf("OnResState 3"));
        assertTrue(text.indexOf("OnResState 3") < text.indexOf("OnResState 4"));
        assertTrue(text.contains("UnitySendMessage UnityBridge OnResPath "));
        assertTrue(bridge.IsLoadAsset());
    }

    @Test
    public void cancelledFetchReportsCanceled() {
        // No task has run yet, so the fetch is still under way when it is cancelled.
        assertTrue(out.toString().contains("UnitySendMessage UnityBridge OnResState 1"));
        bridge.CancelFetchRes();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertTrue(out.toString().contains("UnitySendMessage UnityBridge OnResState 6"));
        assertFalse(bridge.IsLoadAsset());
    }
}
