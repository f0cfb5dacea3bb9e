// Stand-in for AppLovin's AppLovinSdk: the SDK instance and its initialization, which reports done
// on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private String userIdentifier;
    private String mediationProvider;

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /**
     * Only logs the provider and user; AppLovin's call opens the mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.d("AppLovinSdk", "mediation debugger: provider=" + mediationProvider + " user=" + userIdentifier);
    }
}
