// Stand-in for AppLovin MAX's MaxRewardedAd: a rewarded ad unit. A load fills at once with an ad of
// the AppLovin network paying 0.006 USD; showing it plays through (shown, paid, watched, rewarded,
// closed). Listeners are called on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Each call makes a new ad and ignores the activity; AppLovin MAX returns one shared instance
     * per ad unit id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        main.post(() -> {
            loaded = new MaxAd() {
                public double getRevenue() {
                    return 0.006;
                }

                public String getNetworkName() {
                    return "AppLovin";
                }

                public String getAdUnitId() {
                    return adUnitId;
                }

                public String getPlacement() {
                    return null;
                }

                public MaxAdFormat getFormat() {
                    return MaxAdFormat.REWARDED;
                }
            };
            listener.onAdLoaded(loaded);
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        main.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError() {
                });
                return;
            }
            listener.onAdDisplayed(ad);
            // With no revenue listener set this throws NullPointerException; AppLovin MAX just
            // skips the callback.
            revenueListener.onAdRevenuePaid(ad);
            listener.onRewardedVideoStarted(ad);
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, new MaxReward() {
            });
            listener.onAdHidden(ad);
        });
    }
}
