/*
 * Runs a WeChat OAuth sign-in and delivers the resulting account to a SocialLoginCallBack. login
 * stores the application context and callback, registers the API object and sends an authorization
 * request. onResp, given WeChat's reply, exchanges the returned code for a token over HTTP, and
 * the replies arrive at WeChatHandler tagged 1 to 4. The handler chains the steps: token, check,
 * refresh only when the check fails, then user info, which becomes a SocialAccount. Context,
 * callback, handler and tokens stay on the instance between logins, so login must run before
 * onResp.
 */
package com.zenratra.auth.h;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenratra.auth.d.LoginPlatform;
import com.zenratra.auth.m.SType;
import com.zenratra.social.SocialAccount;
import com.zenratra.social.SocialLoginCallBack;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.DLog;
import com.zenratra.utils.NetworkUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WeChatLogin implements LoginPlatform {
    /**
     * Filled lazily from app metadata by getAppId and kept for later calls.
     */
    public String appId;
    public String appSecret;
    /**
     * Created once by registerApi and reused; logout releases it and sets it to null, so the next
     * login creates a new one.
     */
    public IWXAPI api;
    /**
     * Application context from the last login call. getAppId, getAppSecret and the handler's
     * network checks all read it, so they depend on login having run first.
     */
    public Context context;
    public SocialLoginCallBack callback;
    /**
     * Created only on the first login, so it holds a weak reference to that first activity, and
     * later logins reuse it.
     */
    public WeChatHandler handler;

    public final String logTag = "YiFans_[WeChatLogin] ";

    public WeChatLogin() {
    }

    /**
     * Holder class: the JVM creates INSTANCE when getInstance first touches this class, which
     * gives lazy, thread-safe creation.
     */
    public static class InstanceHolder {
        public static WeChatLogin INSTANCE = new WeChatLogin();
    }

    public static WeChatLogin getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds the account passed to onSuccess. The attached AccessToken is newly constructed here
     * and is not filled from the handler's token fields.
     */
    public final SocialAccount createAccount(String nickname, String id) {
        SocialAccount account = new SocialAccount();
        account.sType = SType.WECHAT;
        account.id = id;
        account.accessToken = new AccessToken();
        account.name = nickname;
        return account;
    }

    @Override
    public void login(Activity activity, SocialLoginCallBack callBack) {
        // Fails fast with an exception instead of calling back, because the context, the handler
        // and the API registration all come from the activity.
        if (activity == null) {
            throw new RuntimeException("Activity can not be null!");
        }
        DLog.d(logTag + "_[login] start");
        context = activity.getApplicationContext();
        callback = callBack;

        // When offline, reports code 404 through the callback and returns before anything is
        // registered or sent.
        if (!NetworkUtils.isConnected(context)) {
            if (callback != null)
                callback.onFailed(SType.WECHAT, 404, "Network has disconnected!");
            return;
        }

        // Must run before sendReq so that api is non-null and registered with the app id.
        registerApi(context);
        if (handler == null)
            handler = new WeChatHandler(activity);

        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope, which the final userinfo request depends on.
        req.scope = "snsapi_userinfo";
        req.state = "yifans_wechat_login";
        api.sendReq(req);
    }

    @Override
    public boolean logout(Context context) {
        // If unregisterApp or detach throws, the exception is logged, api is left set and false is
        // returned.
        try {
            if (api != null) {
                api.unregisterApp();
                api.detach();
            }
            api = null;
            return true;
        } catch (Exception e) {
            DLog.e(e);
        }
        return false;
    }

    /**
     * Returns the cached id when it is non-empty. Otherwise it reads WECHAT_APPID metadata through
     * the context field set by login; the argument is not used.
     */
    public String getAppId(Context context) {
        if (!TextUtils.isEmpty(appId))
            return appId;

        appId = AppUtils.getMetaDataInApp(this.context, "WECHAT_APPID");
        return appId;
    }

    /**
     * Caches the same way as getAppId but for WECHAT_APPSECRET; an empty result is read again on
     * each call.
     */
    public String getAppSecret(Context context) {
        if (!TextUtils.isEmpty(appSecret))
            return appSecret;

        appSecret = AppUtils.getMetaDataInApp(this.context, "WECHAT_APPSECRET");
        return appSecret;
    }

    /**
     * Reuses an existing api object but registers the id on every call.
     */
    public final void registerApi(Context c) {
        String id = getAppId(c);

        if (api == null)
            api = WXAPIFactory.createWXAPI(c, id, true);

        api.registerApp(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Maps WeChat error codes to callback outcomes: unsupported gives -5, denied gives -4, and
     * cancel calls onCancel. Other non-OK codes end with no callback, and only an OK reply of type
     * 1 goes on to the token exchange.
     */
    public void onResp(BaseResp baseResp) {
        DLog.d(logTag + "------ onResp type:" + baseResp.getType());
        DLog.d(logTag + "------ onResp errCode:" + baseResp.errCode);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                if (callback != null)
                    callback.onFailed(SType.WECHAT, -5, "unsupport!");// 不支持错误
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (callback != null)
                    callback.onCancel(SType.WECHAT);// 用户取消
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (callback != null)
                    callback.onFailed(SType.WECHAT, -4, "auth denied");// 用户拒绝授权
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    // login authorization response
                    case 1:
                        // 拿到了微信返回的code,立马再去请求access_token
                        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                        String code = resp.code;

                        String appId = getAppId(context);
                        String appSecret = getAppSecret(context);
                        // 验证Net

                        if (!NetworkUtils.isConnected(context)) {
                            if (callback != null)
                                callback.onFailed(SType.WECHAT, 404, "Network has disconnected!");
                            return;
                        }

                        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                                appId, appSecret, code);
                        // Tag 1 routes the token reply to the first branch of WeChatHandler.
                        AsyncHttp.get(handler, url, 1);

                        if (DLog.isDebug()) {
                            DLog.d(logTag + " onResp_GET_TOKEN");
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Inner, non-static class, so it reads the outer callback, context and handler. Tokens from
     * steps 1 and 3 are kept in its fields for the URLs built in later steps.
     */
    public class WeChatHandler extends Handler {
        public final WeakReference<Activity> activityRef;
        public String openId;
        public String accessToken;
        public String refreshToken;
        public String scope;

        public WeChatHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception in these steps, including JSON parse errors and the
            // IllegalStateException thrown for a non-zero errcode, ends the chain with onFailed
            // code 104 and the exception message.
            Bundle bundle = msg.getData();
            // 1: access token received, 2: token checked, 3: token refreshed, 4: user info received
            try {
                JSONObject json;
                switch (msg.what) {
                    case 1:
                        if (!NetworkUtils.isConnected(context)) {
                            if (callback != null)
                                callback.onFailed(SType.WECHAT, 404, "Network has disconnected!");
                            return;
                        }
                        json = new JSONObject(bundle.getString("result"));
                        // optInt returns 0 when errcode is absent, so a reply without that field
                        // passes. A reply with errcode 1 and errmsg "x" throws, and the callback
                        // receives 104 and "x".
                        if (json.optInt("errcode") != 0)
                            throw new IllegalStateException(json.optString("errmsg"));
                        openId = json.optString("openid");
                        accessToken = json.optString("access_token");
                        refreshToken = json.optString("refresh_token");
                        scope = json.optString("scope");

                        // The token check has to finish before user info is requested; its reply
                        // comes back with tag 2.
                        AsyncHttp.get(handler, String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s", accessToken, openId),
                                2);
                        if (DLog.isDebug())
                            DLog.d(logTag + " GET_TOKEN_CHECK_TOKEN_" + openId);
                        break;
                    case 2:
                        if (!NetworkUtils.isConnected(context)) {
                            if (callback != null)
                                callback.onFailed(SType.WECHAT, 404, "Network has disconnected!");
                            return;
                        }

                        json = new JSONObject(bundle.getString("result"));
                        // In this step a non-zero errcode is not treated as an error. It means the
                        // token failed the check, so the flow refreshes it with the stored
                        // refreshToken under tag 3 instead of failing.
                        if (json.optInt("errcode") == 0) {
                            AsyncHttp.get(handler,
                                    String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                            accessToken, openId), 4);
                            if (DLog.isDebug())
                                DLog.d(logTag + " CHECK_TOKEN_GET_INFO");

                        } else {
                            AsyncHttp.get(handler,
                                    String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s" +
                                                    "&grant_type=refresh_token&refresh_token=%s",
                                            getAppId(context),
                                            refreshToken),
                                    3);
                            if (DLog.isDebug())
                                DLog.d(logTag + " CHECK_TOKEN_REFRESH_TOKEN");
                        }


                        break;
                    case 3:
                        if (!NetworkUtils.isConnected(context)) {
                            if (callback != null)
                                callback.onFailed(SType.WECHAT, 404, "Network has disconnected!");
                            return;
                        }
                        // The refresh reply replaces all four token fields, so user info is then
                        // fetched with the new access token.
                        json = new JSONObject(bundle.getString("result"));
                        if (json.optInt("errcode") != 0)
                            throw new IllegalStateException(json.optString("errmsg"));
                        openId = json.optString("openid");
                        accessToken = json.optString("access_token");
                        refreshToken = json.optString("refresh_token");
                        scope = json.optString("scope");

                        AsyncHttp.get(handler,
                                String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                        accessToken, openId), 4);
                        if (DLog.isDebug())
                            DLog.d(logTag + " REFRESH_TOKEN_GET_INFO");
                        break;
                    case 4:
                        // This step has no network check because no further request follows it.
                        json = new JSONObject(bundle.getString("result"));
                        if (json.optInt("errcode") != 0)
                            throw new IllegalStateException(json.optString("errmsg"));
                        String nickname = json.optString("nickname");
                        String userOpenId = json.optString("openid");
                        // Used only in the debug log.
                        String sex = "sex: " + json.optString("sex");
                        if (DLog.isDebug())
                            DLog.d(logTag + " nickname: " + nickname + "; sex: " + sex + "; openid: " + openId
                                    + "; openid: " + userOpenId);
                        // createAccount is called on the instance from getInstance, not
                        // necessarily the outer one. The account id is the openid from the
                        // user-info reply.
                        if (callback != null)
                            callback.onSuccess(getInstance().createAccount(nickname, userOpenId));
                        break;
                }
            } catch (Exception e) {
                DLog.e(e);
                if (callback != null)
                    callback.onFailed(SType.WECHAT, 104, e.getMessage());
            }
        }
    }

}
