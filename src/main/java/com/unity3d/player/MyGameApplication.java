/*
 * Sets up the app's SDKs once per process, before any activity starts. attachBaseContext installs
 * multidex. onCreate then runs the SafeDK hook, the shared base library, Adjust attribution with
 * consent sharing, data collection, the user-id and cloud-save agents, and remote config, in that
 * order. The debug and logging flags are read from UnityBridge at this point. Adjust is started
 * here, and LoginMgr.InitLogin relies on that when it polls for the Adjust id.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.core.plugin.BaseApplication;
import com.zenratra.sdk.cconfig.RemoteConfigSettings;
import com.zenratra.sdk.cconfig.YFRemoteConfig;
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.storage.YFStorageAgent;
import com.zenratra.utils.DLog;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MyGameApplication extends Application {

    // Enable multidex support. This needs to be added after the super.attachBaseContext();
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs both the androidx variant and the support-library variant of MultiDex.
        MultiDex.install(base);
        android.support.multidex.MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/unity3d/player/MyGameApplication;->onCreate()V");
        // The SafeDK log and the DexBridge hook run before super.onCreate, so they precede every
        // other initialisation in this class.
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // BaseApplication.init runs before Adjust and the YF agents, which are set up afterwards
        // in the order of the calls below.
        BaseApplication.init(this);
        initAdjust();
        init();
    }

    private void initAdjust(){
        // Debug builds report to the Adjust sandbox and all other builds to production.
        String environment = (UnityBridge.isDebug== true)? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(config);
        // Adjust needs resume and pause events for session tracking, and this callback forwards
        // them for every activity.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // Built with null, so no enabled or disabled flag is passed. Only the three google_dma
        // granular options below, each set to "1", are sent by trackThirdPartySharing.
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);

        adjustThirdPartySharing.addGranularOption("google_dma","eea","1");
        adjustThirdPartySharing.addGranularOption("google_dma","ad_personalization","1");
        adjustThirdPartySharing.addGranularOption("google_dma","ad_user_data","1");

        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    /**
     * Only the resume and pause hooks do any work; the other hooks are required by the interface
     * and left empty.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private void init(){

        YFDataAgent.setLogSwitch(UnityBridge.isShowLog);
        // Both init callbacks only log, so a failed start of the data agent does not stop the rest
        // of init.
        YFDataAgent.init(this, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                Log.d("UnityPlayerActivity",">>> MyApplication_onInitSuccess");
            }
            @Override
            public void onInitFailed(String error) {
                Log.d("UnityPlayerActivity",">>> MyApplication_onInitFailed");
            }
        });
        // DLog, which LoginMgr uses for its logging, follows the debug flag.
        DLog.setDebug(UnityBridge.isDebug);

        //用户 ID 注册相关
        YFAuthAgent.setInLand(false);//是否是国内包,用户ID服务相关
        YFAuthAgent.setOldUserIsMove(false);//游戏是否有历史的ID偏移规则
        YFAuthAgent.onApploctionCreated(this);//用户ID服务初始化

        YFStorageAgent.setInLand(false);//是否是国内包,云存档服务相关
        YFStorageAgent.onApplicationCreated(this);//云存档服务初始化

        InitRemoteConfig();
    }

    private void InitRemoteConfig(){
        // Defaults come from the cloud_config_parms XML resource, so keys defined there resolve
        // before any fetched values are activated.
        YFRemoteConfig.getInstance().setDefaults(R.xml.cloud_config_parms);

        // Automatic update mode is off; the listener below activates each completed fetch itself.
        RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(false).build();

        YFRemoteConfig.getInstance().setConfigSettings(configSettings);
        //onNewConfigfecthed() 方法中实现云参数本地化后使之生效的代码操作
        ConfigStatusChangedListener configStatusChangedListener = new ConfigStatusChangedListener() {
            @Override
            public void onFetchComplete() {
                //在线参数更新拉取成功，接着调用以下代码激活在线参数使之生效
                Log.i("UnityBridge", "在线参数更新配置拉取成功，调用激活接口");
                // Fetched values take effect only after this call, and its completion arrives in
                // onActiveComplete.
                YFRemoteConfig.getInstance().activeFetchConfig();
            }

            @Override
            public void onActiveComplete() {
                //在线参数激活成功，您可以在此之后通过YFRemoteConfig.getConfigValue()获取参数
                Log.i("UnityBridge", "在线参数激活成功 onActiveComplete = ");
                Log.i("UnityBridge", "value = " + YFRemoteConfig.getInstance().getConfigValue("adjust_iaa_iap_gp"));
            }
        };
        YFRemoteConfig.getInstance().setOnNewConfigfecthed(configStatusChangedListener);

        //初始化YFRemoteConfig，请在上述设置后调用初始化
        YFRemoteConfig.getInstance().init(this);
    }
}
