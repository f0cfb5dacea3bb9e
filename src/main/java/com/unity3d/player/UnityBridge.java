/*
 * Gives the Unity side one object whose methods forward to the SDK agents, the ad and billing
 * managers held in static fields of UnityPlayerActivity, LoginMgr, PackManager and Android system
 * services. Synchronous queries return their answer directly. Asynchronous ones report back later
 * through UnityPlayer.UnitySendMessage to a Unity object named "UnityBridge", each under its own
 * method name such as "OnSyncTime" or "OnBlacklistState". The static flags are shared by every
 * instance and are read back by the Request*Config methods. Ad and billing calls need
 * UnityPlayerActivity to have set its managers first, and several calls need
 * UnityPlayer.currentActivity to be set.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.l.AbnormalUserCallBack;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.core.plugin.BaseAgent;
import com.zenratra.core.plugin.TimeCallBack;
import com.zenratra.sdk.cconfig.YFRemoteConfig;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;
import com.zenratra.storage.YFStorageAgent;
import com.zenratra.utils.DLog;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.utils.Logger;
import com.ralvodex.sdk.purchase.GoogleBillingUtil;

public class UnityBridge {
    /**
     * These static flags are only read by this class and returned as they stand by RequestConfig,
     * RequestLogConfig and RequestUseSdkConfig; isUseLocationRes is not read by any method in this
     * class.
     */
    public static boolean isDebug = false;
    public static boolean isShowLog = false;
    public static boolean isUseSdk = true;
    public static boolean isUseLocationRes = false;

    public String GetRemoteConfig(String key) {
        // Logs the value with Log.d before returning it, so a null value from getConfigValue
        // reaches Log.d as the message.
        String configValue = YFRemoteConfig.getInstance().getConfigValue(key);
        Log.d("UnityBridge", configValue);
        return configValue;
    }

    public boolean IsEu(){
        Log.d("UnityBridge", "IsEu=" + BaseAgent.isEu());
        // The log shows the raw value of BaseAgent.isEu(), but only the value 1 counts as true;
        // any other value, such as 0 or 2, gives false.
        return BaseAgent.isEu()==1;
    }

    /**
     * Returns at once; the answer reaches Unity later through "OnSyncTime", as the timestamp
     * string on success or the literal "error" on failure, so the Unity handler has to test for
     * "error" before parsing.
     */
    public void SyncServerTime() {
        TimeCallBack callBack = new TimeCallBack() {
            @Override
            public void onSuccess(String timestamp) {
                Log.d("UnityBridge", "SyncServerTime=" + timestamp);
                UnityPlayer.UnitySendMessage("UnityBridge", "OnSyncTime", timestamp);
            }

            @Override
            public void onFail(int yfCode, String msg) {
                Log.d("UnityBridge", "SyncServerTime Error=" + yfCode + "  s=" + msg);
                UnityPlayer.UnitySendMessage("UnityBridge", "OnSyncTime", "error");
            }
        };
        BaseAgent.getTime(callBack);
    }


    public void GetRegion() {
        YFDataAgent.getRegion(new RegionCallback() {
            @Override
            public void onRegSuccess(String region) {
                Log.d("UnityBridge", "当前初始化后onInitSuccess demo获取geo成功:" + region);
                UnityPlayer.UnitySendMessage("UnityBridge", "GetRegion", region);
            }

            @Override
            public void onRegFailed(String error) {
                // On failure nothing is sent to Unity, so a Unity caller waiting on "GetRegion"
                // gets no reply.
                Log.d("UnityBridge", "当前初始化后onRegFailed demo获取geo失败:" + error);
            }
        });
    }


    public boolean IsOpenedCloudArchive() {
        return YFStorageAgent.isOpenedCloudArchive();
    }

    //获取是否使用SDK默认配置
    public boolean RequestUseSdkConfig() {
        Log.e("UnityPlayerActivity", "requestUseSdkConfig: " + isUseSdk);
        return isUseSdk;
    }

    //请求配置
    public boolean RequestConfig() {
        Log.e("UnityPlayerActivity", "requestConfig: " + isDebug);
        return isDebug;
    }

    public boolean RequestLogConfig() {
        Log.e("UnityPlayerActivity", "requestLogConfig: " + isShowLog);
        return isShowLog;
    }

    public int ShowRewardAd(String scene) {
        Log.e("UnityPlayerActivity", " showRewardAd");
        UnityPlayerActivity.adsManager.showVideo(scene);
        // Always returns 0 no matter what showVideo does; the reward itself reaches Unity through
        // OnRewardGet.
        return 0;
    }

    public boolean IsRewardAdLoaded(String scene) {
        return UnityPlayerActivity.adsManager.hasVideo(scene);
    }

    public void OnRewardGet() {
        // Sends the fixed message "success" to the Unity method "OnRewardGet".
        UnityPlayer.UnitySendMessage("UnityBridge", "OnRewardGet", "success");
    }

    public void ShowInterstitial(String scene) {
        UnityPlayerActivity.adsManager.showInterstitial(scene);
    }

    public void ShowSplash(String scene) {
        UnityPlayerActivity.adsManager.showSplash(scene);
    }

    public void ShowExit() {
        UnityPlayerActivity.adsManager.showExit();
    }

    //支付
    public void OnPay(String productId) {
        UnityPlayerActivity.billingManager.OnPay(productId);
    }

    //查询商品
    public void QueryInventoryInApp() {
        UnityPlayerActivity.billingManager.GetPurchaseDetails();
    }

    //查询历史
    public void QueryHistoryInApp() {
        GoogleBillingUtil.getInstance().queryHistoryInApp();
    }

    //震动
    public void StartVibrator() {
        // The vibrator is fetched from the current Unity activity on each call, and 50 is the
        // pulse length in milliseconds.
        Vibrator vib = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(50);
    }

    public void ContactUs(String title) {
        try {
            String[] recipients = new String[]{"support@example.com"};
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, recipients);
            email.putExtra(Intent.EXTRA_SUBJECT, title);
            email.setType("message/rfc822");
            // The chooser lets the user pick a mail app; the message/rfc822 type limits the
            // choices to apps that handle e-mail.
            safedkStartActivity(UnityPlayer.currentActivity, Intent.createChooser(email, "Sending mail"));
        } catch (Exception e) {
            //没有安装邮箱
        }
    }

    //评论
    public void Comment() {
        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();

        // Runs after requestReviewFlow completes; any exception inside the listener, including the
        // cast to ReviewException, is caught and dropped.
        request.addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // The review flow is started only when the request succeeded, and on the
                    // activity that is current at that moment.
                    Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    flow.addOnCompleteListener(rTask -> {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                    });
                } else {
                    // The request failed; the error code is read but not used.
                    ((ReviewException) task.getException()).getErrorCode();
                }
            } catch (Exception e) {
            }
        });
    }

    public void InitLogin() {
        LoginMgr.InitLogin();
    }

    /**
     * UnityBridge
     *
     * @param type 0 selects Google and 1 selects Facebook, as in LoginMgr.Login
     */
    public void Login(int type) {
        LoginMgr.Login(type);
    }

    public void LoginOut() {
        LoginMgr.LoginOut();
    }

    public boolean IsLogin() {
        return LoginMgr.IsLogin();
    }

    //设置黑名单
    public void SetUserToBlackList() {
        // Mode 1 marks the current user and archive as abnormal; the outcome is only logged and
        // never sent to Unity.
        YFAuthAgent.abnormalUser(YFAuthAgent.getUserid(), YFAuthAgent.getArchive_id(), 1, new AbnormalUserCallBack() {
            @Override
            public void onSuccess(int isBan) {
                DLog.d("用户黑名单设置接口onSuccess （1表示为黑名单用户,其他为非黑名单用户）：" + isBan);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                DLog.d("用户黑名单设置接口失败onFailed" + errorCode + "msg:" + errorMessage);
            }


        });
    }

    //检测黑名单
    public void CheckBlacklist() {
        // Uses the same call with mode 2 to query the state instead of setting it.
        YFAuthAgent.abnormalUser(YFAuthAgent.getUserid(), YFAuthAgent.getArchive_id(), 2, new AbnormalUserCallBack() {
            @Override
            public void onSuccess(int isBan) {
                // Forwards isBan as a string, for example "1" for a banned user; a failure is only
                // logged, so Unity gets no "OnBlacklistState" reply.
                UnityPlayer.UnitySendMessage("UnityBridge", "OnBlacklistState", isBan + "");
                DLog.d("用户黑名单设置接口onSuccess （1表示为黑名单用户,其他为非黑名单用户）：" + isBan);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                DLog.d("用户黑名单设置接口失败onFailed" + errorCode + "msg:" + errorMessage);
            }


        });
    }

    //获取用户id
    public String GetLoginUserID() {
        // Returns an empty string rather than null when no user is signed in.
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        String uid = "";
        if (null != user) {
            uid = user.getUserid();
        }
        return uid;
    }

    /**
     * UploadSave
     *
     * @param mode 0表示 选择最新的存档不弹窗 1表示弹窗提示。
     */
    public void UploadSave(int mode) {
        LoginMgr.UploadSave(mode);
    }

    //本地存储数据
    public void SaveData(String key, String value) {
        // While LoginMgr.startSyncSave is set, every SaveData overload drops its write.
        if (LoginMgr.startSyncSave) return;
        // TextUtils.isEmpty is true for both null and "", so an empty or null string is not stored
        // and any value already under that key stays.
        if (!TextUtils.isEmpty(value))
            YFStorageAgent.set(key, value);
    }

    //本地存储数据
    public void SaveData(String key, int value) {
        if (LoginMgr.startSyncSave) return;
        YFStorageAgent.set(key, value);
    }

    //本地存储数据
    public void SaveData(String key, long value) {
        if (LoginMgr.startSyncSave) return;
        YFStorageAgent.set(key, value);
    }

    /**
     * 选择存档
     *
     * @param select 0 表示选择本地 1表示选择服务器 其他视为无效
     */
    public void SelectData(int select) {
        LoginMgr.SelectData(select);
    }

    public long GetTimeStamp() {
        // Converts milliseconds to whole seconds by integer division, so 12345678 ms gives 12345.
        return System.currentTimeMillis() / 1000;
    }

    public void FetchRes() {
        PackManager.RetryFetchAsset();
    }

    public void CancelFetchRes() {
        PackManager.CancelFetchAsset();
    }

    public boolean IsLoadAsset() {
        return PackManager.IsLoadAsset();
    }

    public void WaitForWifi() {
        PackManager.WaitForWifi();
    }

    // Logs the call through SafeDK, then starts the activity if there is an intent
    public static void safedkStartActivity(Activity activity, Intent intent) {
        // The Logger call happens before the null check, so it is logged even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
