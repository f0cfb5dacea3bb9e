/*
 * Connects Unity to the account and cloud-save services. An Adjust id seeds automatic login or
 * registration, Google or Facebook login links a social account, and every login with a linked
 * social account starts a comparison of the local and cloud archives. Results go back to Unity
 * through UnitySendMessage calls on the UnityBridge object. startSyncSave is raised before a
 * comparison starts and cleared by syncCallBack, and UploadSave does not save while it is raised.
 * When the comparison reports a conflict, syncCallBack keeps both archives so that a later
 * SelectData call can apply the one the player picks.
 */
package com.unity3d.player;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.l.AuthUserCallBack;
import com.zenratra.auth.l.DestroyUserCallBack;
import com.zenratra.auth.l.LoginCallBack;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.core.plugin.BaseAgent;
import com.zenratra.storage.SaveCallBack;
import com.zenratra.storage.SyncCallBack;
import com.zenratra.storage.YFStorageAgent;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.utils.DLog;
import com.zenratra.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMgr {
    /**
     * True from the moment an archive comparison is started until syncCallBack receives either
     * outcome; UploadSave checks it before saving.
     */
    public static boolean startSyncSave = false;
    /**
     * Set to true by both success paths of InitLogin and never reset in this class.
     */
    public static boolean loginSuccess = false;

    /**
     * Stays empty until Adjust returns its id; InitLogin polls until it is filled.
     */
    private  static String deviceId="";
    /**
     * Assigned only in the result-code-2 branch of syncCallBack, so both stay null until a
     * comparison reports that code; SelectData reads them.
     */
    private static GameStorage _remoteArchives, _cachedArchives;


    public static void InitLogin(){
        // Runs on its own thread because the loop blocks: getAdid is retried once per second until
        // it returns a non-empty value. Even when the first call succeeds, the thread still sleeps
        // 1000 ms before leaving the loop, so login starts at least one second after InitLogin. An
        // interrupt is swallowed and polling continues.
        new Thread(() -> {
            while (TextUtils.isEmpty(deviceId)) {
                deviceId = Adjust.getAdid();
                DLog.d( "deviceId did=" + deviceId);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }

            // A stored user with a user id is logged back in; otherwise a new user id is
            // registered from the device id and the geo value.
            YFAutoUser user = YFAuthAgent.getYfCurrentUser();
            if (user != null && !TextUtils.isEmpty(user.getUserid())) {
                DLog.d("Userid=" + user.getUserid());
                YFAuthAgent.loginWithUserid(user.getUserid(), new LoginCallBack() {
                    @Override
                    public void onSuccess() {
                        DLog.d("登录成功onSuccess");
                        loginSuccess=true;
                        // Only a user with a linked social account (non-empty saccount) gets an
                        // archive comparison here. startSyncSave is raised first, so an UploadSave
                        // that arrives during the comparison is answered with 8808 instead of
                        // saving.
                        if(!TextUtils.isEmpty(user.getSaccount())){
                            startSyncSave=true;
                            YFStorageAgent.syncCompareStorage(user.getUserid(), user.getArchive_id(), syncCallBack);
                        }
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        DLog.d("登录onFailed");
                    }
                });
            } else {
                // Registration reports nothing to Unity; its success path only sets loginSuccess.
                YFAuthAgent.createUserid(deviceId, BaseAgent.getGeo(), new AuthUserCallBack() {
                    @Override
                    public void onSuccess(YFAutoUser yfAutoUser) {
                        DLog.d( "设备注册成功onSuccess" + yfAutoUser.toString());
                        loginSuccess=true;
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        DLog.d("设备注册onFailed，code:" + code + " " + result);
                    }
                });
            }
        }).start();
    }


    /**
     * Type 0 links Google and type 1 links Facebook; any other type sends no callback at all, even
     * with a valid user. Without a current user holding a user id, Unity gets "fail" at once.
     */
    public static void Login(int type){
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getUserid())){
            if(type==0){
                YFAuthAgent.doGoogleLogin(user.getDevice_id(), UnityPlayer.currentActivity, user.getCountryCode(), new AuthUserCallBack() {
                    @Override
                    public void onSuccess(YFAutoUser user) {
                        DLog.d("社交注册成功onSuccess" + user.toString());
                        EasEvent.Event_userlogin(user.getUserid(),"Google");
                        // Raised before the comparison starts, so saves are blocked for its whole
                        // duration; openCloudArchive(true) is called before syncCompareStorage in
                        // both branches.
                        startSyncSave=true;
                        UnityPlayer.UnitySendMessage("UnityBridge","OnLoginCallBack", "success");
                        YFStorageAgent.openCloudArchive(true);
                        YFStorageAgent.syncCompareStorage(user.getUserid(), user.getArchive_id(), syncCallBack);
                    }
                    @Override
                    public void onFailed(int code, String result) {
                        DLog.d("Google登录失败onFailed");
                        UnityPlayer.UnitySendMessage("UnityBridge","OnLoginCallBack", "fail");
                    }
                });
            }else if(type==1){
                YFAuthAgent.doFBLogin(user.getDevice_id(), UnityPlayer.currentActivity, user.getCountryCode(), new AuthUserCallBack() {
                    @Override
                    public void onSuccess(YFAutoUser user) {
                        DLog.d("社交注册成功onSuccess" + user.toString());
                        EasEvent.Event_userlogin(user.getUserid(),"FaceBook");
                        startSyncSave=true;
                        UnityPlayer.UnitySendMessage("UnityBridge","OnLoginCallBack", "success");
                        YFStorageAgent.openCloudArchive(true);
                        YFStorageAgent.syncCompareStorage(user.getUserid(), user.getArchive_id(), syncCallBack);
                    }
                    @Override
                    public void onFailed(int code, String result) {
                        DLog.d("FaceBook登录失败onFailed");
                        UnityPlayer.UnitySendMessage("UnityBridge","OnLoginCallBack", "fail");
                    }
                });
            }
        }else{
            UnityPlayer.UnitySendMessage("UnityBridge","OnLoginCallBack", "fail");
        }
    }

    /**
     * Returns true only when the current user has a linked social account; the local sAccount copy
     * is used only for logging.
     */
    public static boolean IsLogin(){
        String sAccount="N";
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getSaccount())) {
            sAccount=user.getSaccount();
            DLog.d("IsLogin sAccount="+sAccount);
            return true;
        }else{
            return false;
        }
    }

    //云存档保存上传
    public static void UploadSave(int type) {
        // While a comparison is pending, nothing is written and Unity receives 8808 whatever the
        // type.
        if (startSyncSave) {
            UnityPlayer.UnitySendMessage("UnityBridge", "OnSaveCallBack", "8808");//正在进行云存档对比
        } else {
            // Stores the current time in milliseconds under the key m just before the save.
            YFStorageAgent.set("m", TimeUtils.getNowMills());
            YFStorageAgent.save(new SaveCallBack() {
                @Override
                public void onSavedSuccess() {
                    DLog.d( "保存成功!!!");
                    // Only type 0 reports the outcome; other types save silently. Success sends
                    // "0" and failure sends the error code as a decimal string.
                    if (type == 0) {
                        UnityPlayer.UnitySendMessage("UnityBridge", "OnSaveCallBack", "0");
                    }
                }

                @Override
                public void onSavedFailed(int code, String result) {
                    DLog.d( "保存失败!!! code=" + code + "  result=" + result);
                    DLog.d( "云存档保存失败 onSavedFailed!" + YFStorageAgent.getGameStorage().getTime());
                    if (type == 0) {
                        UnityPlayer.UnitySendMessage("UnityBridge", "OnSaveCallBack", code + "");
                    }
                }
            });
        }
    }

    public static void LoginOut(){
        // Unity receives "1" on OnLoginOut when the user is destroyed, or "error" when that fails.
        YFAuthAgent.destroyUser(new DestroyUserCallBack() {
            @Override
            public void onDestroySuccess() {
                DLog.d( "注销成功onSuccess");
                UnityPlayer.UnitySendMessage("UnityBridge","OnLoginOut", "1");
            }
            @Override
            public void onDestroyFailed(String result) {
                DLog.d( "注销失败onDestroyFailed");
                UnityPlayer.UnitySendMessage("UnityBridge","OnLoginOut", "error");
            }
        });
    }


    /**
     * Shared by InitLogin and both social logins. Only result code 2 stores both archives and
     * sends Unity "0|" followed by a JSON object built from the remote archive; every other
     * success code sends nothing. On every outcome startSyncSave is cleared.
     */
    private static SyncCallBack syncCallBack = new SyncCallBack() {//存档同步回调
        @Override
        public void onSyncSuccess(int resultCode, GameStorage cachedArchives, GameStorage remoteArchives) {
            DLog.d("onSyncSuccess  code=" + resultCode + "  cachedArchives=" + cachedArchives + "   remoteArchives=" + remoteArchives);
            if (resultCode == 2) {//本地存档与云存档不一致
                _cachedArchives = cachedArchives;
                _remoteArchives = remoteArchives;
                JSONObject retObj = new JSONObject();
                HashMap remoteValues = remoteArchives.getAllArchives();
                Set<String> keys = remoteValues.keySet();
                Iterator<String> iterator = keys.iterator();

                // getTime is treated as seconds and multiplied by 1000 to give the milliseconds
                // Date expects, so 90 becomes 90000 ms. The result is then formatted in the
                // default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                DLog.d("time remote=" + remoteArchives.getTime() + "");
                String date = sdf.format(new Date(remoteArchives.getTime() * 1000L));


                try {
                    // "version" is written first, so a remote key also named version would replace
                    // it, because putOpt overwrites existing keys. Each value is stored as its
                    // string form, so a null value becomes the text null.
                    retObj.putOpt("version", date);
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        retObj.putOpt(key, remoteValues.get(key) + "");
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                DLog.d("选择存档 remote=" + retObj);
                UnityPlayer.UnitySendMessage("UnityBridge", "OnSyncCallback", "0|" + retObj.toString());
            }
            // Cleared for every success code, including those that send Unity nothing.
            startSyncSave = false;
        }

        @Override
        public void onSyncFailed(String result) {
            DLog.d("同步失败onSyncFailed result=" + result);
            // Unity receives "-1", and the next line unblocks saves.
            UnityPlayer.UnitySendMessage("UnityBridge", "OnSyncCallback", "-1");
            startSyncSave = false;
        }
    };

    /**
     * Both handlers are empty, so the outcome of SelectData is never reported to Unity.
     */
    private static SaveCallBack saveCallBack = new SaveCallBack() {
        @Override
        public void onSavedFailed(int code, String result) {

        }

        @Override
        public void onSavedSuccess() {

        }
    };

    /**
     * Type 0 applies the local cached archive and type 1 the remote one; other values do nothing.
     * Both fields are null until syncCallBack has seen result code 2.
     */
    public static void SelectData(int type){
        if(type==0){
             YFStorageAgent.setStorage(_cachedArchives, saveCallBack);
        }else if(type==1){
             YFStorageAgent.setStorage(_remoteArchives, saveCallBack);
        }
    }
}
