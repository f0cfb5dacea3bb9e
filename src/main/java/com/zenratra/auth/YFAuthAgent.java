/*
 * Static entry point over AuthDataStore and UserCache for device registration, social sign-in and
 * moving a 1.x user to the current system. onApploctionCreated stores the Application, resolves
 * the 1.x bundle id and the 2.x bid, and initialises UserCache and the store; most other methods
 * then read the current YFAutoUser or the 1.x YFUser that the store holds. The registration flows
 * call the store, and on success build a new YFAutoUser that merges the server's ids with fields
 * copied from the old and current users, save it with saveCurrentUser and hand it to the caller's
 * callback. Synchronous exceptions from store calls become onFailed(401, message), and bad
 * arguments fail early with codes such as -1, 101 or 104. Many getters return a default ("", -1,
 * 0, false or null) when no user is stored.
 */
package com.zenratra.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.zenratra.auth.a.LegacyAuthStateListener;
import com.zenratra.auth.api.AuthDataStore;
import com.zenratra.auth.api.UserCache;
import com.zenratra.auth.c.SocialLoginHelper;
import com.zenratra.auth.l.AbnormalUserCallBack;
import com.zenratra.auth.l.AuthUserCallBack;
import com.zenratra.auth.l.DestroyCallBack;
import com.zenratra.auth.l.DestroyUserCallBack;
import com.zenratra.auth.l.DeviceRegistCallBack;
import com.zenratra.auth.l.GetAuthCodeCallBack;
import com.zenratra.auth.l.LoginCallBack;
import com.zenratra.auth.l.QueryOldUserCallBack;
import com.zenratra.auth.l.SocialRegCallBack;
import com.zenratra.auth.l.UserMoveCallBack;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.auth.m.YFUser;
import com.zenratra.social.SocialAccount;
import com.zenratra.social.SocialLoginCallBack;
import com.zenratra.t.ForeBackManager;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.DLog;

import java.util.List;

public class YFAuthAgent {
    /**
     * 1.x business identifier. onApploctionCreated fills it from manifest meta-data or the app
     * package name only while it is empty, so a value set earlier through setPackage_Name is kept.
     * Every saved user gets it as bundleid.
     */
    public static String packageName = "";
    /**
     * 2.x business identifier, resolved the same way as packageName but from its own meta-data
     * key, and copied into every saved user through setBid.
     */
    public static String bid = "";
    /**
     * Set by onApploctionCreated and handed to SocialLoginHelper by isSocialSupported, so it is
     * null until initialisation has run.
     */
    public static Application application;


    public static String getBid() {
        return bid;
    }


    /**
     * Migration gate. registDeviceWithMove calls moveUser only while this is true, UserCache
     * records no earlier move, and the 1.x user has both a social account and a user id.
     */
    public static boolean oldUserMoved = false;

    public static void setBid(final String bid) {
        YFAuthAgent.bid = bid;
    }

    public static void setOldUserIsMove(boolean moved){
        oldUserMoved = moved;
    }

    /**
     * Only written by setInLand and read by isInLanda; no other method in this class uses it.
     */
    public static boolean inLand = false;
    public static boolean isInLanda() {
        return inLand;
    }


    /**
     * 设置1.x业务标识 bundleid
     * @param bundleid
     */
    public static void setPackage_Name(String bundleid) {
        YFAuthAgent.packageName = bundleid;
    }

    public static String getPackage_name() {
        return packageName;
    }

    /**
     * Short alias of getDeviceUserid. The next two methods wrap the stored social id and the
     * stored token the same way.
     */
    public static String getDUserid(){ return getDeviceUserid(); }
    public static String getSocialUserid(){
        return getStoredSocialUserid();
    }
    public static int getUserToken(){
        return getStoredUserToken();
    }

    public static boolean isSocialSupported(){
        // Passes the stored Application, which is still null if onApploctionCreated has not run
        // yet.
        return SocialLoginHelper.isSupported(application);
    }



    /**
     * 退出应用
     *
     * @return boolean 始终为 true
     */
    @Deprecated
    public static boolean exitApp() {
        return true;
    }

    /**
     * 获取当前用户，获取不到无需处理，直接走正常流程，当做游客来处理
     * 如果获取到了的话，使用YFUser父类来处理
     * @return YFUser
     */
    @Deprecated
    public static YFUser getCurrentUser() {
        return AuthDataStore.getOldUser();
    }
    /**
     * Returns the 1.x user kept by the store. The registration flows read its icon and name to
     * carry them into the new record.
     */
    public static YFUser getOldCurrentUser(){
        return AuthDataStore.getOldUser();
    }
    /**
     * 获取当前用户，获取不到无需处理，直接走正常流程，当做游客来处理
     * @return YFAutoUser
     */
    public static YFAutoUser getYfCurrentUser() {
        return AuthDataStore.getCurrentAutoUser();
    }

    /**
     * Each of these getters reads the current user again on every call. When no user is stored it
     * falls back to "", and otherwise it returns the stored user's value as is.
     */
    public static String getUserid() {
        String id = "";
        YFAutoUser user = AuthDataStore.getCurrentAutoUser();
        if (user != null) {
            id = user.getUserid();
        }
        return id;
    }
    public static String getDeviceID() {
        String id = "";
        YFAutoUser user = AuthDataStore.getCurrentAutoUser();
        if (user != null) {
            id = user.getDevice_id();
        }
        return id;
    }
    public static String getStoredSocialUserid() {
        String id = "";
        YFAutoUser user = AuthDataStore.getCurrentAutoUser();
        if (user != null) {
            id = user.getS_user_id();
        }
        return id;
    }
    public static String getSaccount() {
        String saccount = "";
        YFAutoUser user = AuthDataStore.getCurrentAutoUser();
        if (user != null) {
            saccount = user.getSaccount();
        }
        return saccount;
    }

    /**
     * False when no user is stored.
     */
    public static boolean isNew() {
        boolean isNew = false;
        YFAutoUser user = AuthDataStore.getCurrentAutoUser();
        if (user != null) {
            isNew = user.isNew();
        }
        return isNew;
    }

    /**
     * An empty or null id returns without touching the store.
     */
    public static void updateUserId(String userid){
        if(TextUtils.isEmpty(userid)){
            return;
        }else{
            AuthDataStore.updateUserId(userid);
        }
    }

    /**
     * -1 when no user is stored. destroyUser(DestroyUserCallBack) passes this value on unchanged.
     */
    public static int getArchive_id() {
        int id = -1;
        YFAutoUser user = AuthDataStore.getCurrentAutoUser();
        if (user != null) {
            id = user.getArchive_id();
        }
        return id;
    }

    /**
     * Picks the id that matches how the user signed in. user_stats 0 is set by device registration
     * and migration and keeps the device id. 1 is set by social registration and switches to the
     * social id. Any other value also keeps the device id. Example: stats 1 with s_user_id "s9"
     * and d_user_id "d3" returns "s9". With no user stored, stats is 0 and the device id is "", so
     * "" is returned. A null id from the user also becomes "".
     */
    public static String getStateUserid() {
        String dUserid = getDeviceUserid();
        String sUserid = getStoredSocialUserid();
        if (getUserStats() == 0) {
            if (DLog.isDebug()) {
                DLog.e("当前用户是游客登录，使用设备uid:" + dUserid);
            }

        } else if (getUserStats() == 1) {
            if (DLog.isDebug()) {
                DLog.e("当前用户是社交登录，使用社交uid:" + sUserid);
            }
            dUserid = sUserid;
        }
        if (dUserid == null) {
            return "";
        }
        return dUserid;
    }

    public static String getDeviceUserid() {
        String id = "";
        YFAutoUser user = AuthDataStore.getCurrentAutoUser();
        if (user != null) {
            id = user.getD_user_id();
        }
        return id;
    }
    /**
     * -1 when no user is stored. The social and migration flows copy this value into the new
     * record.
     */
    public static int getStoredUserToken() {
        int id = -1;
        YFAutoUser user = AuthDataStore.getCurrentAutoUser();
        if (user != null) {
            id = user.getUser_token();
        }
        return id;
    }


    /**
     * 0 when no user is stored, which getStateUserid then treats as a guest.
     */
    public static int getUserStats(){
        int id = 0;
        YFAutoUser user = AuthDataStore.getCurrentAutoUser();
        if (user != null) {
            id = user.getUser_stats();
        }
        return id;
    }


    /**
     * The old-user getters read the 1.x user instead of the current one. They return "" when none
     * is stored, or null in the case of getOldSType.
     */
    public static String getOldUserName() {
        String name = "";
        YFUser oldUser = AuthDataStore.getOldUser();
        if (oldUser != null) {
            name = oldUser.getUserName();
        }
        return name;
    }
    public static String getOldSaccount() {
        String oldsAccount = "";
        YFUser oldUser = AuthDataStore.getOldUser();
        if (oldUser != null) {
            oldsAccount = oldUser.getSaccount();
        }
        return oldsAccount;
    }
    public static String getOldUserid() {
        String oldUserid = "";
        YFUser oldUser = AuthDataStore.getOldUser();
        if (oldUser != null) {
            oldUserid = oldUser.getUserid();
        }
        return oldUserid;
    }
    public static SType getOldSType() {
        SType sType = null;
        YFUser oldUser = AuthDataStore.getOldUser();
        if (oldUser != null) {
            sType = oldUser.getStype();
        }
        return sType;
    }
    public static String getOldUserIcon() {
        String icon = "";
        YFUser oldUser = AuthDataStore.getOldUser();
        if (oldUser != null) {
            icon = oldUser.getUserIcon();
        }
        return icon;
    }

    public static boolean isUserLogined() {
        return AuthDataStore.isUserLogined();
    }

    public static void setInLand(boolean inLand){
        YFAuthAgent.inLand = inLand;
    }

    /**
     * True only when the current user has a non-empty user id, a non-null SType and a non-empty
     * social account. A device-registered user has SType OTHER_DID, so it passes once a social
     * account has been carried into its record. With no user stored the result is false.
     */
    public static boolean isRealName(){
        boolean ret = false;
        YFAutoUser user = getYfCurrentUser();
        if(user != null){
            if (!TextUtils.isEmpty(user.getUserid())&&user.getStype() != null&&!TextUtils.isEmpty(user.getSaccount())){
                ret = true;
            }
        }
        return ret;

    }


    /**
     * 使用社交账号进行社交注册，成功后以YFUser回调
     * @param sType
     * @param sAccount
     * @param countryCode
     * @param callBack
     */
    @Deprecated
    public static void loginWithSocial(final SType sType, final String sAccount,String countryCode,final AuthCallBack callBack) {
        // A null sType or an empty sAccount fails at once with code 104 and sends no request.
        if (sType != null && !TextUtils.isEmpty(sAccount)) {
            // The current user's device id, user id, archive id and social account are passed as
            // the old values of the social registration.
            socialRegist(sType,countryCode,getDeviceID(),getUserid(),getArchive_id(),getSaccount(),sAccount, new AuthUserCallBack() {
                @Override
                public void onFailed(int code, String msg) {
                    // 执行回调
                    if (callBack != null) {
                        callBack.onFailed(code, msg);
                    }
                }
                @Override
                public void onSuccess(YFAutoUser user) {
                    // Converts the saved YFAutoUser into the legacy YFUser that AuthCallBack
                    // takes. Only the id, bundle id, country code, icon, name and SType are
                    // copied, plus a fresh last-alive time.
                    YFUser yfUser = new YFUser();
                    yfUser.setUserid(user.getUserid());
                    yfUser.setBundleid(user.getBundleid());
                    yfUser.setCountryCode(user.getCountryCode());
                    yfUser.setUserIcon(user.getUserIcon());
                    yfUser.setUserName(user.getUserName());
                    yfUser.setLastAliveTime();
                    yfUser.setStype(user.getStype());
                    // 执行回调
                    if (callBack != null) {
                        callBack.onSuccess(yfUser);
                    }
                }
            });
        } else {
            if (callBack != null) {
                callBack.onFailed(104, "Failed, sType or sAccount is null!");
            }
        }
    }


    /**
     * 创建用户id
     * 设备注册，需要时先进行老系统用户迁移
     * @param deviceId
     * @param countryCode
     * @param callBack
     */
    public static void createUserid(String deviceId, String countryCode, final AuthUserCallBack callBack){
        // Goes through the migration check in registDeviceWithMove; registDevice skips it.
        registDeviceWithMove(deviceId,countryCode,callBack);
    }


    /**
     * 移动用户
     * @param deviceId
     * @param countryCode
     * @param callBack
     */
    public static void moveUser(final String deviceId,final String olduserid,final String oldsaccount, final String countryCode, final AuthUserCallBack callBack) {
        if(DLog.isDebug()){
            DLog.d("[YiFans_YFAuth] moveUser 老系统用户迁移开始 olduserid："+ olduserid + " oldsaccount:" + oldsaccount);
        }
        try {
            // On failure this flow falls back to a plain device registration with the same
            // callback. The caller then receives the outcome of that registration rather than the
            // migration error.
            userMove(deviceId,olduserid,oldsaccount, new UserMoveCallBack() {
                @Override
                public void onSuccess(String userid, int archiveId) {
                    DLog.d("[YiFans_YFAuth] userMove-onSuccess 用户迁移成功 userid:"+ userid + " archive_id:" + archiveId);
                    // The getters used below read the stored users: icon and name come from the old
                    // (1.x) user, and social id, token, saccount and isNew from the current user
                    // being replaced. They must run before saveCurrentUser, which swaps that user
                    // out.
                    YFAutoUser autoUser = new YFAutoUser();
                    // Stats 0 marks the migrated user as a device user, so getStateUserid returns
                    // its device id, which here equals the migrated user id.
                    autoUser.setUser_stats(0);
                    autoUser.setD_user_id(userid);
                    autoUser.setUserid(userid);
                    autoUser.setUserIcon(getOldUserIcon());
                    autoUser.setUserName(getOldUserName());
                    autoUser.setArchive_id(archiveId);
                    autoUser.setStype(SType.MOVEUSER);
                    autoUser.setCountryCode(countryCode);
                    autoUser.setNew(isNew());
                    autoUser.setSaccount(getSaccount());
                    autoUser.setBundleid(getPackage_name());
                    autoUser.setBid(getBid());
                    autoUser.setS_user_id(getSocialUserid());
                    autoUser.setUser_token(getUserToken());
                    autoUser.setDevice_id(deviceId);
                    DLog.d("MOVE_USER_TEST--用户迁移成功 保存用户信息 setNewCurrentUser:"+ autoUser.toString());
                    AuthDataStore.saveCurrentUser(autoUser);
                    // Recording the move makes later registDeviceWithMove calls skip migration and
                    // register the device directly.
                    UserCache.setMoved(true);
                    if (callBack != null) {
                        callBack.onSuccess(autoUser);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    DLog.d("MOVE_USER_TEST--用户迁移失败 code:"+ code + " msg:" + msg);
                    // 使用游客身份重新登陆
                    registDevice(deviceId, countryCode, callBack);
                }

            });
        } catch (Exception e) {
            DLog.e(e);
            if (callBack != null) {
                // Exceptions reaching this catch are reported as 401 with their message, and no
                // fallback registration runs.
                callBack.onFailed(401,
                        e.getLocalizedMessage());
            }
        }
    }




    /**
     * 根据设备号注册，不进行老系统用户迁移
     */
    public static void registDevice(String deviceId, String countryCode, final AuthUserCallBack callBack){
        registDeviceNoMove(deviceId,countryCode,callBack);
    }
    /**
     * The single-field updates pass "" for the fields that stay unchanged.
     */
    public static void updateCountryCode(String countryCode, final UpdateUserInfoCallBack callBack){
        updateUserInfo("","",countryCode,callBack);
    }
    public static void updateUserName(String username, final UpdateUserInfoCallBack callBack){
        updateUserInfo(username,"","",callBack);
    }
    public static void updateUserIcon(String userIcon, final UpdateUserInfoCallBack callBack){
        updateUserInfo("",userIcon,"",callBack);
    }


    public static void updateUserInfo(String username, String userIcon, String countryCode, final UpdateUserInfoCallBack callBack){
        // If all three values are empty, the call fails at once through onUpdateFailed and the
        // store is not called. Any one non-empty field is enough to go ahead.
        if ((TextUtils.isEmpty(username))&&(TextUtils.isEmpty(userIcon))&&(TextUtils.isEmpty(countryCode))){
            if(callBack != null){
                callBack.onUpdateFailed("updateUserInfo Failed, name, icon and countryCode are null");
            }
        }else {
            AuthDataStore.updateUserInfo(username,userIcon,countryCode,callBack);
        }
    }

    /**
     * 微信登录
     * @param activity
     * @param callBack
     */
    public static void doWechatLogin(String deviceId, Activity activity,String countryCode, AuthUserCallBack callBack) {
        // The platform logins differ only in the SType they pass to socialLoginWithActivity.
        socialLoginWithActivity(deviceId,activity, SType.WECHAT,countryCode, callBack);
    }
    /**
     * QQ登录
     * @param activity
     * @param callBack
     */
    public static void doQQLogin(String deviceId, Activity activity,String countryCode, AuthUserCallBack callBack) {
        socialLoginWithActivity(deviceId,activity, SType.QQ, countryCode, callBack);
    }
    /**
     * Facebook登录
     *
     * @param activity
     * @param callBack
     */
    public static void doFBLogin(String deviceId, Activity activity, String countryCode, AuthUserCallBack callBack) {
        socialLoginWithActivity(deviceId, activity, SType.FACEBOOK, countryCode,callBack);
    }

    /**
     * Google登录
     *
     * @param activity
     * @param callBack
     */
    public static void doGoogleLogin(String deviceId, Activity activity,String countryCode, AuthUserCallBack callBack) {
        socialLoginWithActivity(deviceId, activity, SType.GOOGLE, countryCode,callBack);
    }


    /**
     * 社交登录
     * @param activity
     * @param callBack
     */
    public static void doSocialLogin(Activity activity, SType stype, SocialLoginCallBack callBack) {
        // Runs only the platform login and hands the raw SocialAccount to the caller. Unlike
        // socialLoginWithActivity, it registers nothing and saves no user.
        SocialLoginHelper.login(activity, stype, callBack);
    }

    /**
     * 应用创建时初始化
     *
     * @param app
     */
    public static void onApploctionCreated(Application app) {
        DLog.d("[YiFans_YFAuth] onApploctionCreated20230830");
        // A null Application fails fast with a RuntimeException before any field is changed.
        if(app == null){
            throw new RuntimeException("Application is null!");
        }
        application = app;
        // registDeviceWithMove and moveUser read UserCache, which is initialised here.
        ForeBackManager.getInstance().createInAppliction(app);
        UserCache.init(app);
        //获取包名信息
        if (TextUtils.isEmpty(bid)) {
            // Identifiers set beforehand are kept. Otherwise the manifest meta-data is tried
            // first, then the app package name. Example: with no bid set and no meta-data entry,
            // bid ends up equal to getPackageName().
            bid = AppUtils.getMetaDataInApp(app, "ZENRATRA_STORNG_BID");
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = AppUtils.getMetaDataInApp(app, "ZENRATRA_BUNDLEID");
        }
        // The package-name fallback runs only when the meta-data lookup left the value empty.
        if (TextUtils.isEmpty(packageName)) {
            packageName = app.getPackageName();
        }
        if (TextUtils.isEmpty(bid)) {
            bid = app.getPackageName();
        }
        DLog.d("[YiFans_YFAuth] 1.x业务标识 bundleid："+ packageName+ " 2.x 业务标识 bid:" + bid);
        // The store is initialised last, once both identifiers are resolved.
        AuthDataStore.init(app);

    }


    public static void socialRegist(final SType sType,final String countryCode,final String did, final String oldUserid,final int oldArchiveId,final String oldSaccount, final String sAccount, final AuthUserCallBack callBack){
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] socialRegist 开始进行社交注册 sType:" + sType.getName() + " userid:" + oldUserid + " archive_id:" + oldArchiveId + " old_sAccount:" + oldSaccount + " new_sAccount:" + sAccount + " device_id:" + did );
        }

        // The callback receives either onSuccess with the saved record, or onFailed with the
        // server's code. It also gets onFailed with 401 if building or saving the record throws.
        registWithSocial(did, oldUserid, oldArchiveId, oldSaccount, sAccount,  new SocialRegCallBack() {
            @Override
            public void onSuccess(String sUserId, int sArchiveId, boolean isNewUser) {
                DLog.d("socialRegist onSuccess " +"社交注册成功"
                        + " user_id:" + sUserId
                        + " archive_id:" + sArchiveId
                        + " isNew:" + isNewUser
                );

                if(isNewUser){  //新用户
                    DLog.d("socialRegist " + "新系统没有注册过");
                }
                try {
                    YFAutoUser autoUser = new YFAutoUser();
                    autoUser.setSaccount(sAccount);
                    autoUser.setNew(isNewUser);
                    // The id from the server becomes both the user id and the social id. Stats 1
                    // marks the record as a social login, which getStateUserid then follows.
                    autoUser.setUser_stats(1);
                    autoUser.setS_user_id(sUserId);
                    autoUser.setUserid(sUserId);
                    autoUser.setArchive_id(sArchiveId);
                    // Icon and name come from the 1.x user, and the device user id and token from
                    // the current user, so a device identity already held is kept next to the
                    // social one. These reads must come before saveCurrentUser replaces the
                    // current user.
                    autoUser.setUserIcon(getOldUserIcon());
                    autoUser.setUserName(getOldUserName());
                    autoUser.setStype(sType);
                    autoUser.setDevice_id(did);
                    autoUser.setCountryCode(countryCode);
                    autoUser.setD_user_id(getDUserid());
                    autoUser.setUser_token(getUserToken());
                    autoUser.setBundleid(getPackage_name());
                    autoUser.setBid(getBid());
                    DLog.d("Ddvice_Reg_TEST--社交注册成功 保存用户信息 setNewCurrentUser:\n"+ autoUser.toString());
                    AuthDataStore.saveCurrentUser(autoUser);
                    if (callBack != null) {
                        callBack.onSuccess(autoUser);
                    }
                } catch (Exception e) {
                    DLog.e(e);
                    if (callBack != null) {
                        callBack.onFailed(401,
                                e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // 执行回调
                if (callBack != null) {
                    callBack.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * 社交登录，成功后使用社交账号进行社交注册
     * @param activity
     */
    public static void socialLoginWithActivity(final String deviceId,Activity activity, final SType sType,final String countryCode, final AuthUserCallBack callBack) {
        // An empty device id fails with code 101 before the platform login starts.
        if (TextUtils.isEmpty(deviceId)) {
            // 参数错误
            if (callBack != null) {
                callBack.onFailed(101,
                        "deviceId is null");
            }
        } else {
            // 社交登录
            SocialLoginHelper.login(activity, sType, new SocialLoginCallBack() {
                @Override
                public void onCancel(SType sType) {
                    if (callBack != null) {
                        // Cancelling the platform login is reported as failure code 1.
                        callBack.onFailed(1, "Socail login cancled");
                    }
                }

                @Override
                public void onFailed(SType sType, int code, String msg) {
                    if (callBack != null) {
                        callBack.onFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(SocialAccount socialAccount) {
                    // socialAccount.id becomes the new social account. The current user's id,
                    // archive id and social account are passed as the old values, and they are
                    // read when the platform login succeeds, not when it started.
                    registWithSocial(deviceId, getUserid(), getArchive_id(),
                            getSaccount(),sType,socialAccount.id, countryCode,new AuthUserCallBack() {
                        @Override
                        public void onSuccess(YFAutoUser user) {
                            if (callBack != null) {
                                callBack.onSuccess(user);
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            // 执行回调
                            if (callBack != null) {
                                callBack.onFailed(code, msg);
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * did注册，不进行老系统用户迁移
     * @param deviceID 设备标识
     */
    public static void registDeviceNoMove(String deviceID,String countryCode,final AuthUserCallBack callBack){
        try {
            // Builds the same guest record as the direct branch of registDeviceWithMove. The
            // server's user id is used as both the user id and the device user id, and the token
            // comes from the server. Social id, social account and isNew are copied from the
            // current user.
            deviceRegist(deviceID, new DeviceRegistCallBack() {
                @Override
                public void onSuccess(String userId, int archiveId, int userToken) {
                    DLog.d("Ddvice_TEST--deviceReg-onSuccess设备注册完成 " +" user_id："+ userId + " archive_id:" + archiveId + " userToken:" + userToken);
                    try {
                        YFAutoUser autoUser = new YFAutoUser();
                        autoUser.setUser_stats(0);
                        autoUser.setD_user_id(userId);
                        autoUser.setUserid(userId);
                        autoUser.setArchive_id(archiveId);
                        autoUser.setUserIcon(getOldUserIcon());
                        autoUser.setUserName(getOldUserName());
                        // OTHER_DID marks a record made by device registration. Migration uses
                        // MOVEUSER, and social registration uses the platform's SType.
                        autoUser.setStype(SType.OTHER_DID);
                        autoUser.setUser_token(userToken);
                        autoUser.setS_user_id(getSocialUserid());
                        autoUser.setSaccount(getSaccount());
                        autoUser.setNew(isNew());
                        autoUser.setCountryCode(countryCode);
                        autoUser.setBundleid(getPackage_name());
                        autoUser.setBid(getBid());
                        autoUser.setDevice_id(deviceID);
                        AuthDataStore.saveCurrentUser(autoUser);
                        if (callBack != null) {
                            callBack.onSuccess(autoUser);
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callBack != null) {
                            callBack.onFailed(401,
                                    e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    // 执行回调
                    if (callBack != null) {
                        callBack.onFailed(code, msg);
                    }

                }
            });
        } catch (Exception e) {
            // Exceptions reaching this outer catch are reported as 401 with their message.
            DLog.e(e);
            if (callBack != null) {
                callBack.onFailed(401,
                        e.getLocalizedMessage());
            }
        }
    }

    /**
     * 根据设备号注册，老系统用户存在社交账户且尚未迁移时先进行迁移
     * @param deviceId 设备标识，不能为空且不超过36个字符
     * @param countryCode
     * @param callBack
     */
    public static void registDeviceWithMove(final String deviceId, final String countryCode, final AuthUserCallBack callBack) {

        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] deviceRegist device_id :" + deviceId);
        }
        // errorMsg stays null on every path that starts a request. Only the two argument checks
        // set it, and it is reported at the end with code -1. Example: a 40-character device id
        // fails with "did cannot exceed 36 characters" and sends no request.
        String errorMsg = null;
        if (TextUtils.isEmpty(deviceId)) {
            errorMsg = "did cannot null";
        } else if (deviceId.length() > 36) {
            errorMsg = "did cannot exceed 36 characters";
        } else {
            if(DLog.isDebug()){
                DLog.d("[YiFans_YFAuth] deviceRegist 开始进行设备注册");
            }

            // Once a move has succeeded and been recorded in UserCache, later calls register
            // directly, even while oldUserMoved is still true.
            boolean cachedMoved = UserCache.isMoved();
            if(DLog.isDebug()){
                DLog.d("MOVE_USER_TEST--开始检测是否需要进行老系统用户迁移 cachisMove:" + cachedMoved );
            }
            // Migration needs all four conditions: no recorded move, oldUserMoved set, and a
            // non-empty social account and user id on the 1.x user. Otherwise the device is
            // registered directly.
            if (!cachedMoved&&oldUserMoved&&!TextUtils.isEmpty(getOldSaccount())&&!TextUtils.isEmpty(getOldUserid())){
                if(DLog.isDebug()){
                    DLog.d("MOVE_USER_TEST--checkMoveReg-升级用户存在社交账户，开始进行老系统用户迁移 OldSaccount："+ getOldSaccount()+ "oldUserid:" + getOldUserid());
                }
                moveUser(deviceId,getOldUserid(),getOldSaccount(),countryCode,callBack);
            } else {
                if(DLog.isDebug()){
                    DLog.d("MOVE_USER_TEST--当前未使用过老系统，不需要进行老系统用户迁移");
                }
                try {
                    // This branch builds and saves the same record as registDeviceNoMove.
                    deviceRegist(deviceId, new DeviceRegistCallBack() {
                        @Override
                        public void onSuccess(String userId, int archiveId, int userToken) {
                            DLog.d("Ddvice_TEST--deviceReg-onSuccess设备注册完成 " +" user_id："+ userId + " archive_id:" + archiveId + " userToken:" + userToken);
                            try {
                                YFAutoUser autoUser = new YFAutoUser();
                                autoUser.setUser_stats(0);
                                autoUser.setD_user_id(userId);
                                autoUser.setUserid(userId);
                                autoUser.setArchive_id(archiveId);
                                autoUser.setUserIcon(getOldUserIcon());
                                autoUser.setUserName(getOldUserName());
                                autoUser.setStype(SType.OTHER_DID);
                                autoUser.setUser_token(userToken);
                                autoUser.setS_user_id(getSocialUserid());
                                autoUser.setSaccount(getSaccount());
                                autoUser.setNew(isNew());
                                autoUser.setCountryCode(countryCode);
                                autoUser.setBundleid(getPackage_name());
                                autoUser.setBid(getBid());
                                autoUser.setDevice_id(deviceId);
                                AuthDataStore.saveCurrentUser(autoUser);
                                if (callBack != null) {
                                    callBack.onSuccess(autoUser);
                                }
                            } catch (Exception e) {
                                DLog.e(e);
                                if (callBack != null) {
                                    callBack.onFailed(401,
                                            e.getLocalizedMessage());
                                }
                            }
                        }


                        @Override
                        public void onFailed(int code, String msg) {
                            // 执行回调
                            if (callBack != null) {
                                callBack.onFailed(code, msg);
                            }

                        }
                    });
                } catch (Exception e) {
                    DLog.e(e);
                    if (callBack != null) {
                        callBack.onFailed(401,
                                e.getLocalizedMessage());
                    }
                }
            }
        }

        // Reached on every path, but errorMsg is set only when no request was made, so a started
        // request never also reports -1.
        if (errorMsg != null && callBack != null) {
            // 参数错误
            callBack.onFailed(-1,
                    errorMsg);
        }
     }


    /**
     * 社交注册
     * @param newSaccount 社交账号
     * @param sType 标记用户是哪个社交平台登录的
     */
    public static void registWithSocial(final String deviceId, final String oldUserid, final int oldArchiveId,final String oldSaccount, final SType sType,final String newSaccount, final String countryCode, final AuthUserCallBack callBack) {
        // An empty new social account fails with 104 and sends no request.
        if (TextUtils.isEmpty(newSaccount)) {
            // 参数错误
            if (callBack != null) {
                callBack.onFailed(104,
                        "Failed, sAccount is null!");
            }
        } else {
            try {
                DLog.d("TEST--无论是否升级都进行社交注册");
                // Runs whether or not a migration took place. socialRegist saves the resulting
                // record and notifies the callback.
                socialRegist(sType,countryCode, deviceId, oldUserid, oldArchiveId, oldSaccount, newSaccount, callBack);
            } catch (Exception e) {
                DLog.e(e);
                if (callBack != null) {
                    callBack.onFailed(401, e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Synchronous exceptions from the store become onFailed(401, message) on the
     * SocialRegCallBack. deviceRegist and userMove below wrap their store calls the same way.
     */
    public static void registWithSocial(String deviceId, String oldUserid, int oldArchiveId, String oldSaccount, String newSaccount, SocialRegCallBack callBack) {
        try {
            AuthDataStore.registWithSocial(deviceId, oldUserid, oldArchiveId, oldSaccount, newSaccount, callBack);
        } catch (Exception e) {
            DLog.e(e);
            if (callBack != null) {
                callBack.onFailed(401,
                        e.getLocalizedMessage());
            }
        }
    }

    public static void deviceRegist(String deviceId, DeviceRegistCallBack callBack) {
        try {
            AuthDataStore.deviceRegist(deviceId, callBack);
        } catch (Exception e) {
            DLog.e(e);
            if (callBack != null) {
                callBack.onFailed(401,
                        e.getLocalizedMessage());
            }
        }
    }


    public static void userMove(final String deviceId,final String olduserid,final String oldsaccount, final UserMoveCallBack callBack) {
        try {
            AuthDataStore.userMove(deviceId,olduserid,oldsaccount, callBack);
        } catch (Exception e) {
            DLog.e(e);
            if (callBack != null) {
                callBack.onFailed(401,
                        e.getLocalizedMessage());
            }
        }
    }


    /**
     * 退出登录
     */
    public static boolean signOut(){
        isSocialSupported();
        return AuthDataStore.logout();
    }


    public static void destroy(final DestroyCallBack destroyCallback){
        // Passes a null user id, so the store uses the old user's id.
        AuthDataStore.destroy(null,destroyCallback);
    }
    /**
     * Passes the given id to the store, whereas the overload above passes null.
     */
    public static void destroy(String userid, final DestroyCallBack destroyCallback){
        AuthDataStore.destroy(userid,destroyCallback);
    }

    /**
     * @param archiveId
     * @param userid
     * @param destroyUserCallBack
     */
    public static void destroyUser(int archiveId,String userid,final DestroyUserCallBack destroyUserCallBack){
        AuthDataStore.destroyUser(archiveId,userid,destroyUserCallBack);
    }

    public static void destroyUser(final DestroyUserCallBack destroyUserCallBack){
        // Uses the current user's archive id (-1 when there is none) and a null user id, so the
        // store uses getStateUserid().
        AuthDataStore.destroyUser(getArchive_id(),null,destroyUserCallBack);
    }


    /**
     * Kept as a no-op, so the callback is never invoked. The other deprecated bind and unbind
     * methods behave the same.
     */
    @Deprecated
    public static void unBindDevice(AuthCallBack authCallBack){
        // do nothing
    }

    /**
     * 社交账号解除绑定
     * @param sType
     * @param sAccount
     * @param authCallBack
     */
    @Deprecated
    public static void unBindSocial(SType sType,String sAccount,AuthCallBack authCallBack){
        // do nothing
    }

    public static void getVerifycode(String userid, final int archiveId,final GetAuthCodeCallBack callBack){
        // Same rule as above. Note that the store takes archiveId before userid, the reverse of
        // this method's parameter order.
        try {
            AuthDataStore.getVerifycode(archiveId,userid,callBack);
        }catch (Exception e){
            DLog.e(e);
            if (callBack != null) {
                callBack.onFailed(401,
                        e.getLocalizedMessage());
            }
        }
    }

    /**
     * Forwarded unchanged to the store. A synchronous exception becomes onFailed(401, message).
     */
    public static void abnormalUser(String userid, int archiveId, int type, AbnormalUserCallBack callBack){
        try {
            AuthDataStore.abnormalUser(userid, archiveId, type, callBack);
        }catch (Exception e){
            DLog.e(e);
            if (callBack != null) {
                callBack.onFailed(401,
                        e.getLocalizedMessage());
            }
        }
    }

    /**
     * The store holds the listeners. The deprecated overloads register and remove the legacy
     * listener type through their own store methods.
     */
    public static void addAuthStateChangedListener(AuthStateListener listener){
        AuthDataStore.addAuthStateListener(listener);
    }

    @Deprecated
    public static void addAuthStateChangedListener(LegacyAuthStateListener listener){
        AuthDataStore.addLegacyAuthStateListener(listener);
    }

    public static void removeAuthStateChangedListener(AuthStateListener listener){
        AuthDataStore.removeAuthStateListener(listener);
    }

    @Deprecated
    public static void removeAuthStateChangedListener(LegacyAuthStateListener listener){
        AuthDataStore.removeLegacyAuthStateListener(listener);
    }

    /**
     * 根据设备或者社交号进行快速登录
     * @param deviceId
     * @param userid
     * @param loginCallBack
     */
    public static void loginWithUserid(String deviceId, final String userid,final LoginCallBack loginCallBack){
        // Passes a null social account to the shared login path.
        loginSocial(deviceId, userid, null, loginCallBack);
    }

    /**
     * Shared login path for the overloads that take a device id. Exceptions become onFailed(401,
     * message) and are logged only in debug builds.
     */
    public static void loginSocial(String deviceId, final String userid, final String sAccount, final LoginCallBack loginCallBack){
        try {
            AuthDataStore.login(deviceId,userid,sAccount,loginCallBack);
        } catch (Exception e) {
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] loginWithSocial onFailed code:401 msg:" + e.getLocalizedMessage());
            }
            if (loginCallBack != null) {
                loginCallBack.onFailed(401, e.getLocalizedMessage());
            }
        }
    }

    public static void loginWithSocial(String deviceId,final String userid, final String sAccount,final LoginCallBack loginCallBack){
        loginSocial(deviceId, userid, sAccount, loginCallBack);
    }

    /**
     * Takes the device id from the stored current user through loginSocialOnDevice, with a null
     * social account.
     */
    public static void loginWithUserid(final String userid, final LoginCallBack loginCallBack){
        loginSocialOnDevice(userid,null,loginCallBack);
    }

    /**
     * Same as loginSocial, but uses the current user's stored device id, which is "" when no user
     * is stored.
     */
    public static void loginSocialOnDevice(final String userid, final String sAccount, final LoginCallBack loginCallBack){
        try {
            AuthDataStore.login(getDeviceID(),userid,sAccount,loginCallBack);
        } catch (Exception e) {
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] loginWithSocial onFailed code:401 msg:" + e.getLocalizedMessage());
            }
            if (loginCallBack != null) {
                loginCallBack.onFailed(401, e.getLocalizedMessage());
            }
        }
    }

    public static void loginWithSocial(final String userid, final String sAccount, final LoginCallBack loginCallBack){
        loginSocialOnDevice(userid,sAccount,loginCallBack);
    }
    /**
     * Uses the current user's id, which is "" when none is stored.
     */
    public static void authSocialLogin(SType stype, String returnSa, String countryCode, final QueryOldUserCallBack queryOldUserCallBack){
        authSocialLogin(getUserid(),stype,returnSa,countryCode,queryOldUserCallBack);
    }
    public static void authSocialLogin(final String userid, SType stype, String returnSa,String countryCode,final QueryOldUserCallBack queryOldUserCallBack){

        try {
            AuthDataStore.authSocialLogin(userid,stype,returnSa,countryCode,queryOldUserCallBack);
        }catch (Exception e){
            DLog.e(e);
            if (queryOldUserCallBack != null) {
                queryOldUserCallBack.onFailed(401,
                        e.getLocalizedMessage());
            }
        }
    }
    /**
     * Kept as a no-op, so the callback is never invoked.
     */
    @Deprecated
    public static void fetchUserInfosByIds(List<String> userIds, final FetchUserInfosCallBack callBack){
        // do nothing
    }






    //页面生命周期相关的方法(页面返回结果--社交用)
    public static void onActivityResult(int requestCode, int responseCode, Intent dataIntent){
        // Hosts forward their Activity results here, and this passes them to SocialLoginHelper.
        SocialLoginHelper.onActivityResult(requestCode,responseCode,dataIntent);
    }






    @Deprecated
    public static void bind2Device(AuthCallBack authCallback){
        // do nothing
    }


    @Deprecated
    public static void bind2Social(SType sType, String sAccount, AuthCallBack authCallback){
        // do nothing
    }

    /**
     * Always returns null.
     */
    @Deprecated
    public static String getIdfa(){return null;}



    /**
     * Returns a fixed string literal rather than a value read at runtime.
     */
    public static String getVersion(){
        return "2.0.2";
    }
}
