package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity the manifest launches: it makes itself UnityPlayer.currentActivity, then creates the
 * ads and billing managers and starts the asset pack check, which all use that activity.
 */
public class UnityPlayerActivity extends Activity {
    public static AdsManager adsManager;
    public static BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        adsManager = new AdsManager();
        billingManager = new BillingManager();
        PackManager.Init();
    }
}
