/*
 * Bridges a Unity game to rewarded video ads through AppLovin MAX, with consent handling through
 * BaseAgent and UMP and revenue reporting to Adjust and Firebase. The constructor configures the
 * consent agent and its listeners, opens the revenue cache and creates the rewarded ad, but it
 * does not load any ad. Loading starts in InitApplovinSdk, which umpListener calls once consent
 * info has either been fetched or has failed. Ad events are forwarded to the Unity object
 * "UnityBridge" with UnitySendMessage, and the ad reloads itself after it is hidden or fails to
 * load or display. Each paid impression goes to Adjust and then to OnAdRevenuePaid, which keeps a
 * running revenue total in SharedPreferences and logs threshold events.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.zenratra.core.plugin.BaseAgent;
import com.zenratra.core.plugin.GDPRListener;
import com.zenratra.core.plugin.UmpListener;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;

public class AdsManager {
    /**
     * Holds the running revenue total under the key "TaichiTroasCache", in a preferences file of
     * the same name.
     */
    private SharedPreferences taichiPref;
    private SharedPreferences.Editor taichiSharedPreferencesEditor;
    private MaxRewardedAd rewardedAd;
    /**
     * Reset to 0 on every successful load and incremented on each load failure; it drives the
     * retry backoff.
     */
    private int retryAttempt;


    public AdsManager() {
        BaseAgent.setDebug(UnityBridge.isShowLog); // 是否输出Log
        if (UnityBridge.isDebug == true) {
            BaseAgent.setTestDevice("YOUR_TEST_DEVICE_ID"); // 测试设备号
            BaseAgent.setDebugGeographyEea(1); // 强制UMP在某地区
        }

        // umpListener, set a few lines below, is what eventually triggers SDK initialization and
        // the first ad load.
        BaseAgent.setGDPRListener(gdprListener);

        BaseAgent.autoShowPolicy(true); // 自动展示隐私
        BaseAgent.onlyShowUmp(true); // 仅展示ump
        BaseAgent.setTagForUnderAgeOfConsent(false); // 是否对未达同意年龄的用户进行处理
        BaseAgent.setUmpListener(umpListener); // ump状态回调监听
        BaseAgent.onCreate(UnityPlayer.currentActivity, () -> {
        });


        taichiPref = UnityPlayer.currentActivity.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        taichiSharedPreferencesEditor = taichiPref.edit();
        // Every status other than REQUIRED is treated as consent; gdprListener later overwrites
        // this flag with the user's explicit choice.
        AppLovinPrivacySettings.setHasUserConsent(BaseAgent.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED, UnityPlayer.currentActivity);
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).setUserIdentifier(YFDataAgent.getDataFid());

        // The ad is only configured here; its first loadAd happens in InitApplovinSdk's completion
        // callback.
        rewardedAd = MaxRewardedAd.getInstance("YOUR_MAX_AD_UNIT_ID", UnityPlayer.currentActivity);
        rewardedAd.setListener(maxRewardedAdListener);
        rewardedAd.setRevenueListener(revenueListener);

        if (UnityBridge.isDebug == true) {
            AppLovinSdk.getInstance(UnityPlayer.currentActivity).showMediationDebugger();
        }
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).setMediationProvider("max");

    }

    /**
     * Called from both the success and the failure callback of umpListener, so ads load whether or
     * not consent info could be fetched.
     */
    private void InitApplovinSdk() {
        AppLovinSdk.initializeSdk(UnityPlayer.currentActivity, configuration -> {
            rewardedAd.loadAd();
        });
    }

    private void InitApplovinSdkOld() {
        taichiPref = UnityPlayer.currentActivity.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        taichiSharedPreferencesEditor = taichiPref.edit();
        AppLovinPrivacySettings.setHasUserConsent(BaseAgent.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED, UnityPlayer.currentActivity);
        if (UnityBridge.isDebug == true) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, UnityPlayer.currentActivity);
        }

        rewardedAd = MaxRewardedAd.getInstance("YOUR_MAX_AD_UNIT_ID", UnityPlayer.currentActivity);
        rewardedAd.setListener(maxRewardedAdListener);
        rewardedAd.setRevenueListener(revenueListener);

        if (UnityBridge.isDebug == true) {
            AppLovinSdk.getInstance(UnityPlayer.currentActivity).showMediationDebugger();
        }
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).setMediationProvider("max");

        AppLovinSdk.initializeSdk(UnityPlayer.currentActivity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                rewardedAd.loadAd();
            }
        });
    }

    private MaxRewardedAdListener maxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            double revenue = ad.getRevenue();
            Log.d("UnityBridge", "onUserRewarded score=" + revenue);
            UnityPlayer.UnitySendMessage("UnityBridge", "OnRewardGet", "success");
            // The payload joins the network name and revenue with "|"; e.g. network "AdNet" with
            // revenue 0.0123 sends "AdNet|0.0123".
            UnityPlayer.UnitySendMessage("UnityBridge", "OnAdsComplete", ad.getNetworkName() + "|" + revenue);
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            // Clearing the counter makes the next failure start again at a 2-second delay.
            retryAttempt = 0;
            UnityPlayer.UnitySendMessage("UnityBridge", "OnAdPlatformName", ad.getNetworkName());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            double revenue = ad.getRevenue();
            UnityPlayer.UnitySendMessage("UnityBridge", "OnAdsShow", ad.getNetworkName());
            // String concatenation turns the double into its Java text form, e.g. 0.0123 becomes
            // "0.0123".
            UnityPlayer.UnitySendMessage("UnityBridge", "OnAdsltv", revenue + "");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Reloads right away so the next hasVideo check can return true.
            rewardedAd.loadAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            UnityPlayer.UnitySendMessage("UnityBridge", "OnAdsClick", ad.getNetworkName());
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            retryAttempt++;
            // The delay is 2^min(6, attempt) seconds: attempt 1 waits 2 s, attempt 3 waits 8 s,
            // and attempt 6 and beyond wait 64 s.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

            // The no-argument Handler binds to the current thread's Looper, so this callback must
            // run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.loadAd();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            rewardedAd.loadAd();
        }

        @Override
        public void onRewardedVideoStarted(MaxAd ad) {

        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {

        }
    };

    public boolean hasVideo(String placement) {
        // Reports whether the loaded ad can be shown now; the placement argument is not consulted.
        return rewardedAd.isReady();
    }

    public void showVideo(String placement) {
        // The outcome of the show arrives through the maxRewardedAdListener callbacks.
        rewardedAd.showAd();
    }

    private void InitYiFanAds() {

    }


    public void showSplash(String placement) {

    }

    public void showInterstitial(String placement) {

    }

    public void showExit() {

    }

    private MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            Log.d("UnityBridge", "Revenue=" + ad.getRevenue());

            // Reports the impression's revenue to Adjust in USD, tagged with its network, ad unit
            // and placement.
            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
            adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
            adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
            adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
            adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
            Adjust.trackAdRevenue(adjustAdRevenue);

            OnAdRevenuePaid(ad);
        }
    };

    public void OnAdRevenuePaid(MaxAd ad) {
        Bundle params = new Bundle();
        double revenue = ad.getRevenue();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(UnityPlayer.currentActivity);

        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_format", ad.getFormat().getDisplayName());
        params.putString("ad_unit_name", ad.getAdUnitId());
        params.putDouble("value", revenue);
        params.putString("currency", "USD");

        // The same parameter bundle is logged under two event names.
        firebaseAnalytics.logEvent("ad_impression", params);
        firebaseAnalytics.logEvent("Ad_Impression_Revenue", params);

        // The running total defaults to 0 when nothing is stored yet.
        float oldTaichiTroas = taichiPref.getFloat("TaichiTroasCache", 0);
        float newTaichiTroas = (float) (oldTaichiTroas + revenue);

        Bundle eventParams = new Bundle();
        eventParams.putDouble("value", newTaichiTroas);
        eventParams.putString("currency", "USD");


        // Only one event fires per call, and the higher threshold is checked first. E.g. a stored
        // 0.006 plus 0.005 gives 0.011, which logs _001 and resets the total to 0; 0.015 plus
        // 0.010 gives 0.025, which logs _002; 0.004 plus 0.003 gives 0.007, which is simply
        // stored.
        if (newTaichiTroas >= 0.02) {
            firebaseAnalytics.logEvent("Total_Ads_Revenue_002", eventParams);
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0);
        } else if (newTaichiTroas >= 0.01) {
            firebaseAnalytics.logEvent("Total_Ads_Revenue_001", eventParams);
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0);
        } else {
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", newTaichiTroas);
        }

        // commit writes synchronously, so the updated total is on disk before the next impression
        // reads it.
        taichiSharedPreferencesEditor.commit();
    }


    private UmpListener umpListener = new UmpListener() {
        @Override
        public void onConsentInfoUpdateSuccess() {
            Log.d("UMPTEST", "UmpListener 用户协议状态获取成功");
            int consentStatus = BaseAgent.getConsentStatus();
            AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
            // Only an isEu value of exactly 1 marks the user as in the EEA; any other value sends
            // "0".
            if (BaseAgent.isEu() == 1) {
                adjustThirdPartySharing.addGranularOption("google_dma", "eea", "1");
            } else {
                adjustThirdPartySharing.addGranularOption("google_dma", "eea", "0");
            }
            // Ad personalization is granted only for OBTAINED; every other status sends "0".
            if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
            } else {
                adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "0");
            }
            // ad_user_data is sent as "1" regardless of consent status.
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
            Adjust.trackThirdPartySharing(adjustThirdPartySharing);

            // The third-party sharing settings reach Adjust before the ad SDK starts.
            InitApplovinSdk();
        }

        @Override
        public void onConsentInfoUpdateFailure(FormError formError) {
            Log.d("UMPTEST", "UmpListener 用户协议状态获取失败 " + formError.getMessage());

            InitApplovinSdk();
        }

        // This callback and the three after it only log; none of them affects ad loading.
        @Override
        public void onConsentFormLoadSuccess(ConsentForm consentForm) {
            Log.d("UMPTEST", "UmpListener 表单加载成功");
        }

        @Override
        public void onConsentFormLoadFailure(FormError formError) {
            Log.d("UMPTEST", "UmpListener 表单加载失败");
        }

        @Override
        public void onConsentFormDismissed(FormError formError) {
            Log.d("UMPTEST", "UmpListener 表单展示后关闭" + (formError == null ? "" : formError.getMessage()));
        }

        @Override
        public void onFormCallback(int code, String data) {
            Log.d("UMPTEST", "UmpListener 调用表单展示接口未展示结果 " + data);
        }
    };

    private GDPRListener gdprListener = new GDPRListener() {
        @Override
        public void agree() { // 同意结果回调
            // agree and disagree overwrite the consent flag that the constructor derived from the
            // UMP status.
            AppLovinPrivacySettings.setHasUserConsent(true, UnityPlayer.currentActivity);
        }

        @Override
        public void disagree() { // 拒绝结果回调
            AppLovinPrivacySettings.setHasUserConsent(false, UnityPlayer.currentActivity);
        }
    };
}
