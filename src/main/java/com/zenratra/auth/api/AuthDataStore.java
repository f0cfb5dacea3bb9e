/*
 * Holds the sign-in state for the whole process in static fields: the cached legacy YFUser, the
 * cached YFAutoUser, the app key, the application context and a logged-in flag. It also sends the
 * account requests that change that state. init must run first, because each request method checks
 * connectivity with appContext. Most requests share one path: check the arguments, encode a
 * protobuf request, gzip it when GZIP.hasGzip reports true, pass it through SignTools.simple_xor
 * keyed by the bid, sign it with a fresh nid and post it. saveCurrentUser and logout push user
 * changes to both listener lists.
 */
package com.zenratra.auth.api;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.auth.AuthStateListener;
import com.zenratra.auth.UpdateUserInfoCallBack;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.a.LegacyAuthStateListener;
import com.zenratra.auth.l.AbnormalUserCallBack;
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
import com.zenratra.auth.r.Auth;
import com.zenratra.tools.GZIP;
import com.zenratra.tools.SignTools;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.DLog;
import com.zenratra.utils.NetworkUtils;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthDataStore {
    /**
     * Modern listeners. The list is created by the first addAuthStateListener call and stays null
     * until then, so each reader checks for null before using it.
     */
    public static List<AuthStateListener> authListeners;
    /**
     * Listeners that take YFUser values. Like authListeners, it stays null until the first add,
     * and notifyLegacyListeners skips the call while it is null.
     */
    public static List<LegacyAuthStateListener> legacyListeners;
    /**
     * Legacy user. init loads it from UserCache, setCurrentUser replaces it and logout sets it to
     * null. destroy falls back to its user id when no target id is given.
     */
    public static YFUser currentUser;
    /**
     * Current auto user, loaded from UserCache in init. saveCurrentUser replaces it and notifies
     * listeners. updateUserInfo and updateUserId change it in place and only persist it.
     */
    public static YFAutoUser autoUser;
    /**
     * Sent as the X-AppKey header by destroy and authSocialLogin. init replaces it with the
     * APP_KEY manifest meta-data or, when that is empty, with the package name.
     */
    public static String appKey = "";
    /**
     * Application context kept by init. Each network method passes it to NetworkUtils.isConnected,
     * so calling one before init hands that check a null context.
     */
    public static Context appContext;
    /**
     * Kept in memory only, because init does not restore it. It starts false in each process,
     * becomes true only on a 200 login reply, and logout clears it.
     */
    public  static  boolean loggedIn;

    /**
     * Loads both cached users and works out the app key, and must run before any request method. A
     * null context stops it with a RuntimeException before any field is set.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null!");
        }
        // Keeping the application context rather than the caller's context means a short-lived
        // component is not held for the life of the process.
        appContext = context.getApplicationContext();
        // Both users come from UserCache and either may be null, for example on a first run. A
        // missing legacy user is only logged here.
        currentUser = UserCache.getUser();
        autoUser = UserCache.getAutoUser();
        if (currentUser == null) {
            DLog.d("RequestHelper--当前老用户不存在");
        } else {
            DLog.d("RequestHelper--取出上个版本设置的信息:" + currentUser.toString());
        }

        // If reading the meta-data throws, the error is logged and appKey keeps the value it had.
        // init still completes instead of aborting.
        try {
            appKey = AppUtils.getMetaDataInApp(appContext, "APP_KEY");
            // Falls back to the package name when APP_KEY is absent or empty. For example, a
            // manifest with no such entry makes the app's package name the header value.
            if (TextUtils.isEmpty(appKey)) {
                appKey = appContext.getPackageName();
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Reports only the in-memory flag and does not look at either cached user.
     */
    public static boolean isUserLogined() {
        return loggedIn;
    }

    /**
     * Returns the value it was given so a caller can use the result directly.
     */
    public static boolean setLoggedIn(boolean loggedIn) {
        AuthDataStore.loggedIn = loggedIn;
        return loggedIn;
    }


    /**
     * Duplicates are not filtered, so adding the same listener twice makes it fire twice for each
     * change.
     */
    public static void addAuthStateListener(AuthStateListener listener) {
        if (authListeners == null) {
            authListeners = new ArrayList<>();
        }
        DLog.d("当前前添加了回调" + authListeners.hashCode());
        authListeners.add(listener);
    }

    /**
     * Works like addAuthStateListener (lazy list creation, no duplicate check) for the listeners
     * that receive YFUser values.
     */
    public static void addLegacyAuthStateListener(LegacyAuthStateListener listener) {
        if (legacyListeners == null) {
            legacyListeners = new ArrayList<>();
        }
        legacyListeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice needs two
     * removals. Removing one that was never added changes nothing.
     */
    public static void removeAuthStateListener(AuthStateListener listener) {
        if (authListeners != null) {
            try {
                authListeners.remove(listener);
            } catch (Exception e) {
                DLog.e(e);
            }
        }
    }

    public static void removeLegacyAuthStateListener(LegacyAuthStateListener listener) {
        if (legacyListeners != null) {
            try {
                legacyListeners.remove(listener);
            } catch (Exception e) {
                DLog.e(e);
            }
        }
    }

    /**
     * Captures the previous auto user before replacing it, so listeners get the real old and new
     * pair. The new user is persisted before anyone is notified.
     */
    public static void saveCurrentUser(YFAutoUser newUser) {
        YFAutoUser oldUser = autoUser;
        autoUser = newUser;
        UserCache.saveAutoUser(autoUser);
        // Modern listeners hear about the change first. The same change is then converted to
        // YFUser values and sent to the legacy listeners.
        notifyAuthStateListeners(oldUser, autoUser);
        notifyLegacyFromAuto(oldUser, autoUser);
    }

    /**
     * Calls each registered modern listener with the old and new auto user. When called from
     * logout, newUser is null.
     */
    public static void notifyAuthStateListeners(YFAutoUser oldUser, YFAutoUser newUser) {
        if (newUser != null) {
            DLog.d("保存用户信息，并通知到存档当前登录信息 类型:" + newUser.toString());
        }
        DLog.d("保存用户信息，修改");
        // An exception from one listener is logged and ends the loop, so the listeners after it
        // are not called for this change.
        try {
            if (authListeners != null && authListeners.size() > 0) {
                DLog.d("当前使用了回调" + authListeners.hashCode());
                // Loops over a copy, so a listener can add or remove listeners inside
                // onStateChanged without a ConcurrentModificationException.
                for (AuthStateListener listener : new ArrayList<>(authListeners)) {
                    listener.onStateChanged(oldUser, newUser);
                }
            } else {
                DLog.d("保存用户信息，回调为空   ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DLog.e(e);
        }
    }

    /**
     * Replaces and persists the legacy user without notifying any listener.
     */
    public static void setCurrentUser(YFUser user) {
        currentUser = user;
        UserCache.saveUser(user);
    }

    /**
     * Sends a legacy state change to each legacy listener. Unlike notifyAuthStateListeners, it
     * loops over the live list rather than a copy.
     */
    @Deprecated
    public static void notifyLegacyListeners(YFUser oldUser, YFUser newUser) {
        if (legacyListeners != null) {
            for (LegacyAuthStateListener listener : legacyListeners) {
                listener.onStateChanged(oldUser, newUser);
            }
        }
    }

    /**
     * Logs in an existing user id on a device. Checks run in this order: connectivity (404), user
     * id (101), device id (102). Each failure reports through onFailed and returns before any
     * request is built.
     */
    public static void login(String deviceId, String uid, String sAccount, LoginCallBack callBack) {
        // The signed endpoints use the bid both in the request body and as the XOR key. The
        // app-key endpoints use the package name instead.
        final String bundleId = YFAuthAgent.getBid();
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] userLogin 登录接口 userid：" + uid + " sAccount:" + sAccount + "\nbid:" + bundleId + " device_id:" + deviceId);
        }
        if (!NetworkUtils.isConnected(appContext)) {
            if (callBack != null) {
                callBack.onFailed(404, "Network has disconnected!");
            }
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Auth] http userLogin userid is null");
            }
            if (callBack != null) {
                callBack.onFailed(101, "Failed, userid is null!");
            }
            return;
        }

        if (TextUtils.isEmpty(deviceId)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Auth] http userLogin device_id is null");
            }
            if (callBack != null) {
                callBack.onFailed(102, "Failed, device_id is null!");
            }
            return;
        }
        Auth.UserLoginReq.Builder reqBuild;
        // Only a null sAccount leaves out the social id field. An empty string is still hashed
        // with MD5 and sent, because only null is tested here.
        if (sAccount != null) {
            String account = SignTools.getMD5(sAccount);
            reqBuild = Auth.UserLoginReq.newBuilder().setBundleId(bundleId).setUserId(uid).setDeviceId(deviceId).setSocialId(account);

        } else {
            reqBuild = Auth.UserLoginReq.newBuilder().setBundleId(bundleId).setUserId(uid).setDeviceId(deviceId);
        }
        // Encoded protobuf bytes. The UTF-8 dump below is debug output only, and any failure in it
        // is ignored.
        byte[] data = reqBuild.build().toByteArray();

        try {
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] userLogin requestContet=> " + new String(data, "utf-8"));
            }
        } catch (Exception e) {
        }
        // Builds the login action URL. The reply from it is never parsed; only its status code is
        // checked.
        String postUrl = ApiUrls.buildActionUrl(ApiUrls.ApiAction.LOGIN_V);
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] http userLogin url=> " + postUrl);
        }
        try {

            // A new nid for each request goes into both the signature and the x-ass-nid header, so
            // the same body gets a different sign on every call.
            String nid = SignTools.getUUID();
            // Compression happens before the XOR and the signing, so the sign covers the bytes
            // actually sent. The flag also decides whether buildSignHeaders adds content-encoding:
            // gzip.
            boolean isGzip = GZIP.hasGzip(data);
            byte[] byteResult = data;
            if (isGzip) {
                byteResult = GZIP.compress(byteResult);
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] hasGzip ");
                }
            } else {
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] not hasGzip ");
                }
            }
            // The body that is sent is this XOR output, and the sign is computed over these exact
            // bytes together with the nid.
            byte[] xorResult = SignTools.simple_xor(byteResult, bundleId);
            String sign = SignTools.getMD5Byte(xorResult, nid);
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] userLogin bid:" + bundleId + " nid:" + nid + " xor:" + xorResult + " sign:" + sign + " 是否压缩:" + isGzip);
            }

            // URL, SDK version, signed headers and XOR body go to HttpUtils.post. Its callbacks
            // run later, after login has already returned.
            Map<String, String> headers = buildSignHeaders(bundleId, nid, sign, isGzip);
            HttpUtils.post(postUrl, ApiUrls.getSdkVersion(), null, false, headers, xorResult, new XCallback() {

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_YFAuth] http userLogin response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    // Only a 200 reply marks the store logged in and then reports success. The
                    // reply body is not read.
                    if (response.responseCode == 200) {
                        // The flag is set even when callBack is null, so a login made without a
                        // callback still changes isUserLogined.
                        setLoggedIn(true);
                        if (callBack != null) {
                            if (DLog.isDebug()) {
                                DLog.d("[YiFans_YFAuth] http userLogin 登录成功");
                            }
                            callBack.onSuccess();
                        }
                    }

                }

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_YFAuth] http userLogin onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }
                    // Errors are passed on with whatever code and message HttpUtils supplies.
                    if (callBack != null) {
                        callBack.onFailed(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            // An exception while compressing, signing or posting is only logged, and the callback
            // is not called.
            DLog.e(e);
        }
    }

    /**
     * Moves a user id to this device and reports the user id and archive id the server returns.
     * After the connectivity check (404), the device id is checked first (101) and then the user
     * id (102).
     */
    public static void userMove(String deviceId, String uid, String sAccount, UserMoveCallBack callBack) {
        if (!NetworkUtils.isConnected(appContext)) {
            if (callBack != null) {
                callBack.onFailed(404, "Network has disconnected!");
            }
            return;
        }
        String bundleId = YFAuthAgent.getBid();
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] userMove 用户迁移接口 userid：" + uid + " sAccount:" + sAccount + "\nbid:" + bundleId + " device_id:" + deviceId);
        }
        if (TextUtils.isEmpty(deviceId)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Auth] http userMove device_id is null");
            }
            if (callBack != null) {
                callBack.onFailed(101, "Failed, device_id is null!");
            }
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Auth] http userMove userid is null");
            }
            if (callBack != null) {
                callBack.onFailed(102, "Failed, userid is null!");
            }
            return;
        }
        Auth.UserMoveReq.Builder reqBuild;
        // Same rule as login: only a null sAccount leaves out the hashed social id.
        if (sAccount == null) {
            reqBuild = Auth.UserMoveReq.newBuilder().setBundleId(bundleId).setDeviceId(deviceId).setUserId(uid);
        } else {
            String account = SignTools.getMD5(sAccount);
            reqBuild = Auth.UserMoveReq.newBuilder().setBundleId(bundleId).setDeviceId(deviceId).setUserId(uid).setSocialId(account);
        }
        byte[] data = reqBuild.build().toByteArray();
        try {
            if (DLog.isDebug()) {
                DLog.d("MOVE_USER_TEST--" + "[YiFans_YFAuth] userMove requestContet=> " + new String(data, "utf-8"));
            }
        } catch (Exception e) {
        }
        String postUrl = ApiUrls.buildActionUrl(ApiUrls.ApiAction.MOVE);
        if (DLog.isDebug()) {
            DLog.d("MOVE_USER_TEST--" + "[YiFans_YFAuth] http userMove url=> " + postUrl);
        }
        try {
            String nid = SignTools.getUUID();
            boolean isGzip = GZIP.hasGzip(data);
            byte[] byteResult = data;
            if (isGzip) {
                byteResult = GZIP.compress(byteResult);
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] hasGzip ");
                }
            } else {
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] not hasGzip ");
                }
            }
            byte[] xorResult = SignTools.simple_xor(byteResult, bundleId);
            String sign = SignTools.getMD5Byte(xorResult, nid);
            if (DLog.isDebug()) {
                DLog.d("MOVE_USER_TEST--" + "[YiFans_YFAuth] userMove bid:" + bundleId + " nid:" + nid + " xor:" + xorResult + " sign:" + sign + " 是否压缩:" + isGzip);
            }
            Map<String, String> headers = buildSignHeaders(bundleId, nid, sign, isGzip);
            HttpUtils.post(postUrl, ApiUrls.getSdkVersion(), null, false, headers, xorResult, new XCallback() {

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("MOVE_USER_TEST--" + "[YiFans_YFAuth] http userMove response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    // The reply is un-XORed with the same bid before parsing. A body that fails to
                    // parse is reported as code 401 with the parse exception's message.
                    try {
                        // The status code is not checked here. Any body HttpUtils delivers to
                        // onResponse is parsed as a move reply.
                        Auth.UserMoveResp moveResp = Auth.UserMoveResp.parseFrom(SignTools.simple_xor(response.responseContent, bundleId));
                        if (callBack != null) {
                            callBack.onSuccess(moveResp.getUserId(), moveResp.getArchiveId());
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callBack != null) {
                            callBack.onFailed(401, e.getLocalizedMessage());
                        }

                    }
                }

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) {
                        DLog.d("MOVE_USER_TEST--" + "[YiFans_YFAuth] http userMove onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }
                    if (callBack != null) {
                        callBack.onFailed(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    // Updates the local auto user only; no request is sent and no success callback is made.
    public static void updateUserInfo(String nickName, String icon, String countryCode, UpdateUserInfoCallBack callBack) {
        // With no auto user there is nothing to edit, so the callback gets onUpdateFailed and
        // nothing is saved.
        if (autoUser == null) {
            if (callBack != null) {
                callBack.onUpdateFailed("currentUser is null");
            }
            return;
        }
        // Each field changes only when its argument is non-empty, so null or "" keeps the stored
        // value. For example, ("Ann", null, "") changes only the user name.
        if (!TextUtils.isEmpty(nickName)) {
            autoUser.setUserName(nickName);
        }
        if (!TextUtils.isEmpty(icon)) {
            autoUser.setUserIcon(icon);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            autoUser.setCountryCode(countryCode);
        }

        // Persists the edited object in place. No listener is notified of the change.
        UserCache.saveAutoUser(autoUser);
    }

    /**
     * Destroys one archive for a user over the signed path and, on any delivered reply, logs this
     * device out.
     */
    public static void destroyUser(int archiveId, String targetUserid, DestroyUserCallBack callBack) {
        if (!NetworkUtils.isConnected(appContext)) {
            if (callBack != null) {
                callBack.onDestroyFailed("Network has disconnected!");
            }
            return;
        }
        // Chooses the target id: a non-empty targetUserid wins, otherwise the state user id from
        // YFAuthAgent is used. For example, targetUserid "" falls back to the agent's id, and if
        // that is also empty the call fails before any request.
        String userid = YFAuthAgent.getStateUserid();
        if (!TextUtils.isEmpty(targetUserid)) {
            userid = targetUserid;
            DLog.e("[YiFans_Auth] destrooyUser userids ：" + userid);
        }
        if (TextUtils.isEmpty(userid)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Auth] http destroyUser currentUser is null");
            }
            if (callBack != null) {
                callBack.onDestroyFailed("Failed, currentUser is null!");
            }
            return;
        }
        if (DLog.isDebug()) {
            DLog.e("[YiFans_Auth] http destroyUser currentUser userid:" + userid + "archive_id:" + archiveId);
        }
        String postUrl = ApiUrls.buildActionUrl(ApiUrls.ApiAction.DESTROY_V);
        DLog.d("[YiFans_YFAuth_destroyUser] " + postUrl);
        String bundleId = YFAuthAgent.getBid();
        // The archive id is set unconditionally, so whatever value the caller passed is sent as
        // is.
        Auth.DestroyUserReq.Builder destroyBuild = Auth.DestroyUserReq.newBuilder().setBundleId(bundleId).setUserId(userid).setArchiveId(archiveId);
        byte[] data = destroyBuild.build().toByteArray();
        if (DLog.isDebug()) {
            try {
                DLog.d("[YiFans_YFAuth] destroyUser requestContet=> " + new String(data, "utf-8"));
            } catch (Exception e) {
            }
        }
        try {
            String nid = SignTools.getUUID();
            boolean isGzip = GZIP.hasGzip(data);
            byte[] byteResult = data;
            if (isGzip) {
                byteResult = GZIP.compress(byteResult);
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] hasGzip ");
                }
            } else {
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] not hasGzip ");
                }
            }
            byte[] xorResult = SignTools.simple_xor(byteResult, bundleId);
            String sign = SignTools.getMD5Byte(xorResult, nid);
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] destroyUser bid:" + bundleId + " nid:" + nid + " xor:" + xorResult + " sign:" + sign + " 是否压缩:" + isGzip);
            }

            Map<String, String> headers = buildSignHeaders(bundleId, nid, sign, isGzip);
            HttpUtils.post(postUrl, ApiUrls.getSdkVersion(), null, false, headers, xorResult, new XCallback() {
                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_YFAuth] [YiFans_YFAuth] destroyUser response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                        // Any reply that reaches onResponse clears both users and the logged-in
                        // flag through logout, then reports success. The body is neither parsed
                        // nor checked.
                        logout();
                        if (callBack != null) {
                            callBack.onDestroySuccess();
                        }
                }

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) {
                        DLog.e("[YiFans_YFAuth] destroyUser onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }
                    if (callBack != null) {
                        callBack.onDestroyFailed("errorCode:" + errorCode + "; errorMsg: " + errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            // Unlike login, an exception while building or posting is reported to the callback as
            // errorCode 401 together with its message.
            DLog.e(e);
            if (callBack != null) {
                callBack.onDestroyFailed("errorCode:401" + "; errorMsg: " + e.getMessage());
            }
        }

    }

    /**
     * Destroys a user through the app-key endpoint. The app is identified by package name and the
     * platform by the API version.
     */
    public static void destroy(String targetUserid, DestroyCallBack callBack) {
        if (!NetworkUtils.isConnected(appContext)) {
            if (callBack != null) {
                callBack.onDestroyFailed("Network has disconnected!");
            }
            return;
        }
        String userid = null;
        // Only a null targetUserid falls back to the legacy user's id; an empty one is kept and
        // then fails the check below. For example, null with no cached legacy user gives "", which
        // ends in "Failed, currentUser is null!".
        if (targetUserid == null) {
            userid = currentUser == null ? "" : currentUser.getUserid();
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Auth] http call uid is null " + userid);
            }
        } else {
            userid = targetUserid;
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Auth] http call uid not null " + userid);
            }
        }
        if (TextUtils.isEmpty(userid)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Auth] http del currentUser is null");
            }
            if (callBack != null) {
                callBack.onDestroyFailed("Failed, currentUser is null!");
            }
            return;
        }
        String postUrl = ApiUrls.buildActionUrl(ApiUrls.ApiAction.DESTROY);
        DLog.d("[YiFans_YFAuth_destroy] " + postUrl);
        // This endpoint takes the package name, not the bid used by the signed calls.
        String bundleId = YFAuthAgent.getPackage_name();
        Auth.AuthDestroyRequest.Builder destroyBuild = Auth.AuthDestroyRequest.newBuilder().setPlatform(ApiUrls.getApiVersion()).setBundleId(bundleId).setUserId(userid);
        byte[] data = destroyBuild.build().toByteArray();
        try {
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] destroy requestContet=> " + new String(data, "utf-8"));
            }
        } catch (Exception e) {
        }
        try {
            // The body is posted as plain protobuf with only the X-AppKey header. No nid, sign,
            // XOR or gzip is applied.
            Map<String, String> headers = buildAppKeyHeaders(appKey);
            HttpUtils.post(postUrl, ApiUrls.getSdkVersion(), null, true, headers, data, new XCallback() {
                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_YFAuth] destroy response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }

                    // As in destroyUser, any delivered reply logs out locally before success is
                    // reported, regardless of the body.
                    logout();
                    if (callBack != null) {
                        callBack.onDestroySuccess();
                    }
                }

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) {
                        DLog.e("[YiFans_YFAuth] destroy onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }
                    if (callBack != null) {
                        callBack.onDestroyFailed("errorCode:" + errorCode + "; errorMsg: " + errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions here are only logged, and the callback is not called.
            DLog.e(e);
        }
    }


    /**
     * Looks up the user id tied to a social account through the app-key endpoint and, when one is
     * found, stores it as the legacy user.
     */
    public static void authSocialLogin(String uid, SType stype, String sAccount, String countryCode, QueryOldUserCallBack callBack) {
        if (!NetworkUtils.isConnected(appContext)) {
            if (callBack != null) {
                callBack.onFailed(404, "Network has disconnected!");
            }
            return;
        }

        // A null stype is sent as an empty social type name instead of stopping the call.
        String sTypeName = "";
        if (stype != null) {
            sTypeName = stype.getName();
        }

        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] authSocialLogin 老版本社交登录接口 userid：" + uid +
                    " sAccount:" + sAccount + " countryCode:" + countryCode + "\nbundleid:" + YFAuthAgent.getPackage_name()
                    + " stype:" + sTypeName);
        }
        // The social account is sent as given, not as the MD5 the signed calls use. uid and
        // countryCode also go into the builder unchanged.
        Auth.AuthSocialRequest.Builder infoReq = Auth.AuthSocialRequest.newBuilder()
                .setPlatform(ApiUrls.getApiVersion())
                .setUserId(uid).setBundleId(YFAuthAgent.getPackage_name())
                .setSocialType(sTypeName).setSocialAccount(sAccount).setCountryCode(countryCode);
        byte[] data = infoReq.build().toByteArray();
        try {
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] authSocialLogin requestContet=> " + new String(data, "utf-8"));
            }
        } catch (Exception e) {
        }

        // This endpoint's URL comes from buildUserUrl rather than buildActionUrl.
        String postUrl = ApiUrls.buildUserUrl(ApiUrls.ApiAction.SOCIAL_LOGIN);
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] http authSocialLogin url=> " + postUrl);
        }
        try {

            Map<String, String> headers = buildAppKeyHeaders(appKey);
            HttpUtils.post(postUrl, ApiUrls.getSdkVersion(), null, true, headers, data, new XCallback() {

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_YFAuth] http authSocialLogin response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }

                    try {
                        // The user is built from the call's own arguments plus the reply. stype
                        // and sAccount come from the caller; the user id and country code come
                        // from the server.
                        YFUser sUser = new YFUser();
                        sUser.setStype(stype);
                        sUser.setSaccount(sAccount);
                        sUser.setBundleid(YFAuthAgent.getPackage_name());
                        sUser.setLastAliveTime();
                        // The reply is parsed directly, without the XOR step the signed endpoints
                        // apply.
                        Auth.AuthUserInfo userInfo = Auth.AuthUserInfo.parseFrom(response.responseContent);
                        sUser.setUserid(userInfo.getUserId());
                        sUser.setCountryCode(userInfo.getCountryCode());
                        // Only a non-empty user id is saved as the legacy user. The callback gets
                        // sUser either way, so callers check its user id to tell a match from no
                        // match.
                        if (!TextUtils.isEmpty(userInfo.getUserId())) {
                            if (DLog.isDebug()) {
                                DLog.d("[YiFans_YFAuth] http authSocialLogin 当前查询出的老系统社交id对应的用户id不为空，直接设置本地用户信息");
                            }
                            // setCurrentUser persists the user but notifies no listener, so this
                            // lookup never fires state callbacks.
                            AuthDataStore.setCurrentUser(sUser);
                        }
                        if (callBack != null) {
                            callBack.onSuccess(sUser);
                        }

                    } catch (Exception e) {
                        DLog.e(e);
                        if (callBack != null) {
                            callBack.onFailed(401, e.getLocalizedMessage());
                        }
                    }

                }

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_YFAuth] http authSocialLogin onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }
                    if (callBack != null) {
                        callBack.onFailed(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Sends an action code for a user's archive and returns the server's abnormal-user value. The
     * action code and the returned int are passed through unchanged.
     */
    public static void abnormalUser(String uid, int archiveId, int action, AbnormalUserCallBack callBack) {
        if (!NetworkUtils.isConnected(appContext)) {
            if (callBack != null) {
                callBack.onFailed(404, "Network has disconnected!");
            }
            return;
        }
        final String bundleId = YFAuthAgent.getBid();
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] 设置黑名单接口 user_id：" + uid + " archive_id:" + archiveId + "action_type:" + action);
        }
        // Only the user id is checked; archiveId and action are sent exactly as given.
        if (TextUtils.isEmpty(uid)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_YFAuth] 设置黑名单接口 userid is null");
            }
            if (callBack != null) {
                callBack.onFailed(102, "Failed, userid is null!");
            }
            return;
        }
        Auth.AbnormalUserReq.Builder reqBuild = Auth.AbnormalUserReq.newBuilder().setBundleId(bundleId).setArchiveId(archiveId).setActionType(action).setUserId(uid);
        byte[] data = reqBuild.build().toByteArray();

        try {
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] 设置黑名单接口 requestContet=> " + new String(data, "utf-8"));
            }
        } catch (Exception e) {
        }
        String postUrl = ApiUrls.buildActionUrl(ApiUrls.ApiAction.ABNORMAL);
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] 设置黑名单接口 http url=> " + postUrl);
        }
        try {

            String nid = SignTools.getUUID();
            boolean isGzip = GZIP.hasGzip(data);
            byte[] byteResult = data;
            if (isGzip) {
                byteResult = GZIP.compress(byteResult);
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] hasGzip ");
                }
            } else {
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] not hasGzip ");
                }
            }
            byte[] xorResult = SignTools.simple_xor(byteResult, bundleId);
            String sign = SignTools.getMD5Byte(xorResult, nid);
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] 设置黑名单接口 bid:" + bundleId + " nid:" + nid + " xor:" + xorResult + " sign:" + sign + " 是否压缩:" + isGzip);
            }

            Map<String, String> headers = buildSignHeaders(bundleId, nid, sign, isGzip);
            HttpUtils.post(postUrl, ApiUrls.getSdkVersion(), null, false, headers, xorResult, new XCallback() {

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_YFAuth] 设置黑名单接口 response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // Un-XORed with the bid and parsed. A parse failure becomes code 401 with
                        // the exception's message.
                        Auth.AbnormalUserResp abnormalResp = Auth.AbnormalUserResp.parseFrom(SignTools.simple_xor(response.responseContent, bundleId));

                        if (DLog.isDebug()) {
                            DLog.d("当前获取到的黑名单用户（1表示为黑名单用户,其他为非黑名单用户）:" + abnormalResp.getAbnormalUser());
                        }
                        if (callBack != null) {
                            callBack.onSuccess(abnormalResp.getAbnormalUser());
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callBack != null) {
                            callBack.onFailed(401, e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_YFAuth] 设置黑名单接口 onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }
                    if (callBack != null) {
                        callBack.onFailed(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Asks for a verify code for a user's archive over the signed path and hands the server's code
     * string to the callback.
     */
    public static void getVerifycode(int archiveId, String uid, GetAuthCodeCallBack callBack) {
        if (!NetworkUtils.isConnected(appContext)) {
            if (callBack != null) {
                callBack.onFailed(404, "Network has disconnected!");
            }
            return;
        }
        final String bundleId = YFAuthAgent.getBid();
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] 获取Web删除授权码 user_id：" + uid + " archive_id:" + archiveId);
        }
        // A missing user id reports code 102, the same code abnormalUser uses for it.
        if (TextUtils.isEmpty(uid)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_YFAuth] 获取Web删除授权码 userid is null");
            }
            if (callBack != null) {
                callBack.onFailed(102, "Failed, userid is null!");
            }
            return;
        }
        Auth.FetchDestroyVerifyCodeReq.Builder reqBuild = Auth.FetchDestroyVerifyCodeReq.newBuilder().setBundleId(bundleId).setArchiveId(archiveId).setUserId(uid);
        byte[] data = reqBuild.build().toByteArray();

        try {
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] 获取Web删除授权码 requestContet=> " + new String(data, "utf-8"));
            }
        } catch (Exception e) {
        }
        String postUrl = ApiUrls.buildActionUrl(ApiUrls.ApiAction.CODE);
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] 获取Web删除授权码 http url=> " + postUrl);
        }
        try {

            String nid = SignTools.getUUID();
            boolean isGzip = GZIP.hasGzip(data);
            byte[] byteResult = data;
            if (isGzip) {
                byteResult = GZIP.compress(byteResult);
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] hasGzip ");
                }
            } else {
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] not hasGzip ");
                }
            }
            byte[] xorResult = SignTools.simple_xor(byteResult, bundleId);
            String sign = SignTools.getMD5Byte(xorResult, nid);
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] 获取Web删除授权码 bid:" + bundleId + " nid:" + nid + " xor:" + xorResult + " sign:" + sign + " 是否压缩:" + isGzip);
            }

            Map<String, String> headers = buildSignHeaders(bundleId, nid, sign, isGzip);
            HttpUtils.post(postUrl, ApiUrls.getSdkVersion(), null, false, headers, xorResult, new XCallback() {

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_YFAuth] 获取Web删除授权码 response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // Same reply handling as the other signed calls: un-XOR with the bid,
                        // parse, and report 401 if parsing throws.
                        Auth.FetchDestroyVerifyCodeResp codeResp = Auth.FetchDestroyVerifyCodeResp.parseFrom(SignTools.simple_xor(response.responseContent, bundleId));
                        if (DLog.isDebug()) {
                            DLog.d("获取Web删除授权码:" + codeResp.getVerifyCode());
                        }
                        if (callBack != null) {
                            callBack.onSuccess(codeResp.getVerifyCode());
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callBack != null) {
                            callBack.onFailed(401, e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_YFAuth] 获取Web删除授权码 onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }
                    if (callBack != null) {
                        callBack.onFailed(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Registers a device id under the bid and returns the user id, archive id and token the server
     * assigns.
     */
    public static void deviceRegist(String deviceId, DeviceRegistCallBack callBack) {
        if (!NetworkUtils.isConnected(appContext)) {
            if (callBack != null) {
                callBack.onFailed(404, "Network has disconnected!");
            }
            return;
        }
        final String bundleId = YFAuthAgent.getBid();
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] deviceReg 设备注册接口 bid:" + bundleId + " device_id:" + deviceId);
        }
        // The device id is the only required input, and its absence reports code 101.
        if (TextUtils.isEmpty(deviceId)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Auth] http deviceReg device_id is null");
            }
            if (callBack != null) {
                callBack.onFailed(101, "Failed, device_id is null!");
            }
            return;
        }
        // The request carries only the bid and the device id.
        Auth.DeviceRegReq.Builder reqBuild = Auth.DeviceRegReq.newBuilder().setBundleId(bundleId).setDeviceId(deviceId);
        byte[] data = reqBuild.build().toByteArray();

        try {
            if (DLog.isDebug()) {
                DLog.d("Ddvice_TEST--[YiFans_YFAuth] deviceReg requestContet=> " + new String(data, "utf-8"));
            }
        } catch (Exception e) {
        }
        String postUrl = ApiUrls.buildActionUrl(ApiUrls.ApiAction.REG);
        if (DLog.isDebug()) {
            DLog.d("Ddvice_TEST--[YiFans_YFAuth] http deviceReg url=> " + postUrl);
        }
        try {

            String nid = SignTools.getUUID();
            boolean isGzip = GZIP.hasGzip(data);
            byte[] byteResult = data;
            if (isGzip) {
                byteResult = GZIP.compress(byteResult);
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] hasGzip ");
                }
            } else {
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] not hasGzip ");
                }
            }
            byte[] xorResult = SignTools.simple_xor(byteResult, bundleId);
            String sign = SignTools.getMD5Byte(xorResult, nid);
            if (DLog.isDebug()) {
                DLog.d("Ddvice_TEST--" + " deviceReg bid:" + bundleId + " nid:" + nid + " xor:" + xorResult + " sign:" + sign + " 是否压缩:" + isGzip);
            }

            Map<String, String> headers = buildSignHeaders(bundleId, nid, sign, isGzip);
            HttpUtils.post(postUrl, ApiUrls.getSdkVersion(), null, false, headers, xorResult, new XCallback() {

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("Ddvice_TEST--" + "[YiFans_YFAuth] http deviceReg response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        Auth.DeviceRegResp regResp = Auth.DeviceRegResp.parseFrom(SignTools.simple_xor(response.responseContent, bundleId));
                        String userId = regResp.getUserId();
                        // The callback takes the values in the order userId, archiveId, userToken,
                        // which differs from the order they are read here.
                        int userToken = regResp.getUserToken();
                        int archiveId = regResp.getArchiveId();
                        if (callBack != null) {
                            callBack.onSuccess(userId, archiveId, userToken);
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callBack != null) {
                            callBack.onFailed(401, e.getLocalizedMessage());
                        }

                    }
                }

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_YFAuth] http deviceReg onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }
                    if (callBack != null) {
                        callBack.onFailed(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Links a new social account to a user on a device, optionally replacing an older account. It
     * reports the resulting user id, archive id and whether the user is new. Only the device id is
     * checked before the request is built.
     */
    public static void registWithSocial(String deviceId, String userid, int archiveId, String oldSocialAccount, String newSocialAccount, SocialRegCallBack callBack) {
        final String bundleId = YFAuthAgent.getBid();
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] socialReg 社交注册接口 userid：" + userid + " sAccount:" + newSocialAccount + " archive_id:" + archiveId + " old_sAccount:" + oldSocialAccount + "\nbid:" + bundleId + " device_id:" + deviceId);
        }
        if (TextUtils.isEmpty(deviceId)) {
            if (DLog.isDebug()) {
                DLog.e("[YiFans_Auth] http socialReg device_id is null");
            }
            if (callBack != null) {
                callBack.onFailed(101, "Failed, device_id is null!");
            }
            return;
        }
        // Holds the old account's MD5, and is set only in the branch where an old account is
        // given.
        String socialMd5 = null;

        // The new account is always hashed and sent as the new social id.
        String accountMd5 = SignTools.getMD5(newSocialAccount);
        Auth.SocialRegReq.Builder builder;
        // There are four request shapes: archiveId -1 leaves out the archive field, and a null
        // oldSocialAccount leaves out the social id. For example, old "a" with archiveId -1 sends
        // bid, user, device and MD5("a"); old null with archiveId 7 sends bid, user, device and
        // archive 7.
        if (oldSocialAccount == null) {
            if (archiveId == -1) {
                builder = Auth.SocialRegReq.newBuilder().setBundleId(bundleId).setUserId(userid).setDeviceId(deviceId);
            } else {
                builder = Auth.SocialRegReq.newBuilder().setBundleId(bundleId).setUserId(userid).setDeviceId(deviceId).setArchiveId(archiveId);
            }
        } else {
            socialMd5 = SignTools.getMD5(oldSocialAccount);
            if (archiveId == -1) {
                builder = Auth.SocialRegReq.newBuilder().setBundleId(bundleId).setUserId(userid).setDeviceId(deviceId).setSocialId(socialMd5);
            } else {
                builder = Auth.SocialRegReq.newBuilder().setBundleId(bundleId).setUserId(userid).setDeviceId(deviceId).setSocialId(socialMd5).setArchiveId(archiveId);
            }
        }
        // The new social id is added last, to whichever of the four builders was chosen.
        Auth.SocialRegReq.Builder reqBuild = builder.setNewSocialId(accountMd5);
        byte[] data = reqBuild.build().toByteArray();

        try {
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] socialReg requestContet=> " + new String(data, "utf-8"));
            }
        } catch (Exception e) {
        }
        String postUrl = ApiUrls.buildActionUrl(ApiUrls.ApiAction.SREG);
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] http socialReg url=> " + postUrl);
        }
        try {

            String nid = SignTools.getUUID();
            boolean isGzip = GZIP.hasGzip(data);
            byte[] byteResult = data;
            if (isGzip) {
                byteResult = GZIP.compress(byteResult);
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] hasGzip ");
                }
            } else {
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_Auth] not hasGzip ");
                }
            }
            byte[] xorResult = SignTools.simple_xor(byteResult, bundleId);
            String sign = SignTools.getMD5Byte(xorResult, nid);
            if (DLog.isDebug()) {
                DLog.d("bid:" + bundleId + " nid:" + nid + " xor:" + xorResult + " sign:" + sign + " 是否压缩:" + isGzip);
            }

            Map<String, String> headers = buildSignHeaders(bundleId, nid, sign, isGzip);
            // Posted the same way as login, with the reply handled asynchronously in the callbacks
            // below.
            HttpUtils.post(postUrl, ApiUrls.getSdkVersion(), null, false, headers, xorResult, new XCallback() {

                @Override
                public void onResponse(Response response) {
                    if (DLog.isDebug()) {
                        try {
                            DLog.d("[YiFans_YFAuth] http socialReg response=> " + new String(response.responseContent, "utf-8"));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        if (DLog.isDebug()) {
                            DLog.d("response.responseContent：" + response.responseContent);
                        }
                        // Un-XORed with the bid before parsing. A parse failure is reported as
                        // 401.
                        Auth.SocialRegResp regResp = Auth.SocialRegResp.parseFrom(SignTools.simple_xor(response.responseContent, bundleId));
                        if (callBack != null) {
                            callBack.onSuccess(regResp.getUserId(), regResp.getArchiveId(), regResp.getIsNew());
                        }
                    } catch (Exception e) {
                        DLog.e(e);
                        if (callBack != null) {
                            callBack.onFailed(401, e.getLocalizedMessage());
                        }

                    }
                }

                @Override
                public void onFailure(Response response, int errorCode, String errorMsg) {
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_YFAuth] http socialReg onFailure errorCode=> " + errorCode + "; errorMsg: " + errorMsg);
                    }
                    if (callBack != null) {
                        callBack.onFailed(errorCode, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    // Converts both auto users to YFUser and notifies the legacy listeners.
    public static void notifyLegacyFromAuto(YFAutoUser oldAuto, YFAutoUser newAuto) {
        // Each side stays null when its input is null, so the call from logout passes a null new
        // user to legacy listeners.
        YFUser oldUser = null;
        YFUser newUser = null;
        if (oldAuto != null) {
            oldUser = new YFUser();
            oldUser.setUserid(oldAuto.getUserid());
            oldUser.setBundleid(oldAuto.getBundleid());
            oldUser.setCountryCode(oldAuto.getCountryCode());
            oldUser.setUserIcon(oldAuto.getUserIcon());
            oldUser.setUserName(oldAuto.getUserName());
            // The last-alive time is set through setLastAliveTime rather than copied. The other
            // fields are copied one to one from the auto user.
            oldUser.setLastAliveTime();
            oldUser.setStype(oldAuto.getStype());
        }
        if (newAuto != null) {
            newUser = new YFUser();
            newUser.setUserid(newAuto.getUserid());
            newUser.setBundleid(newAuto.getBundleid());
            newUser.setCountryCode(newAuto.getCountryCode());
            newUser.setUserIcon(newAuto.getUserIcon());
            newUser.setUserName(newAuto.getUserName());
            newUser.setLastAliveTime();
            newUser.setStype(newAuto.getStype());
        }
        notifyLegacyListeners(oldUser, newUser);
    }


    /**
     * Header set for the unsigned endpoints, destroy and authSocialLogin.
     */
    public static Map<String, String> buildAppKeyHeaders(String appKey) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-AppKey", appKey);
        return headers;
    }

    /**
     * Header set for the signed endpoints. bid, nid and sign are always present, and
     * content-encoding: gzip is added only for a compressed body. For example, isGzip false gives
     * exactly three headers.
     */
    public static Map<String, String> buildSignHeaders(String bundleid, String nid, String signValue, boolean isGzip) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("x-ass-bid", bundleid);
        headers.put("x-ass-nid", nid);
        headers.put("x-ass-sn", signValue);
        if (isGzip) {
            headers.put("content-encoding", "gzip");
        }
        return headers;
    }

    /**
     * Returns a new YFUser copied from the auto user. When there is no auto user the result is an
     * empty YFUser, never null.
     */
    @Deprecated
    public static YFUser getAutoUserAsUser() {
        YFUser user = new YFUser();
        if (autoUser != null) {
            user.setUserid(autoUser.getUserid());
            user.setBundleid(autoUser.getBundleid());
            user.setCountryCode(autoUser.getCountryCode());
            user.setUserIcon(autoUser.getUserIcon());
            user.setUserName(autoUser.getUserName());
            user.setLastAliveTime();
            user.setStype(autoUser.getStype());
        }
        return user;
    }

    /**
     * Changes only the user id of the existing auto user and persists it, without notifying any
     * listener. It does nothing when there is no auto user or the id is empty.
     */
    public static void updateUserId(String userid) {
        if (autoUser == null) {
            return;
        }
        if (!TextUtils.isEmpty(userid)) {
            autoUser.setUserid(userid);
            UserCache.saveAutoUser(autoUser);
        }
    }

    /**
     * Returns the legacy user loaded in init or set later, which may be null.
     */
    public static YFUser getOldUser() {
        return currentUser;
    }

    /**
     * Returns the live auto user object, not a copy.
     */
    public static YFAutoUser getCurrentAutoUser() {
        return autoUser;
    }

    /**
     * Clears the sign-in state in memory and in UserCache, then notifies both listener lists with
     * the previous auto user and a null new one. It returns false only if one of these steps
     * throws.
     */
    public static boolean logout() {
        try {

            // The flag is cleared before any notification, so isUserLogined already reports false
            // while listeners run.
            AuthDataStore.loggedIn = false;
            // The old auto user is captured before clearing, so listeners receive it as oldUser.
            YFAutoUser oldAuto = autoUser;
            currentUser = null;
            autoUser = null;
            UserCache.clearUser();
            UserCache.clearAutoUser();
            // autoUser is null at this point, so the new user passed to listeners is always null.
            notifyAuthStateListeners(oldAuto, autoUser);
            notifyLegacyFromAuto(oldAuto, autoUser);
            return true;
        } catch (Exception e) {
            DLog.e(e);
            return false;
        }
    }

}
