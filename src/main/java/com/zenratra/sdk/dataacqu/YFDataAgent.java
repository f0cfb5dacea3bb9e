/*
 * Sends device data to the data server through static methods. init stores the Application and
 * loads the fid, the random id that getDataFid lazily reads from CacheUtils or creates and saves.
 * Each track call builds one JSON body with fid, account, type, name and properties and posts it
 * at once through postJson. getRegion posts the locale's country and reports the answer to its
 * callback. Logging happens only when logSwitch is on.
 */
package com.zenratra.sdk.dataacqu;

import android.app.Application;
import android.util.Log;

import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;
import com.zenratra.utils.CacheUtils;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Data acquisition: a stable device id (fid) kept in the app's storage, the region lookup and
 * tracked events / user properties, each sent at once to the data server.
 */
public class YFDataAgent {
    /**
     * getRegion sends {"country":...} here and reads "region" from the answer.
     */
    public static final String REGION_URL = "https://data.vendor.example/v1/region";
    /**
     * One POST per call, and the outcome is only logged.
     */
    public static final String TRACK_URL = "https://data.vendor.example/v1/track";
    private static final String TAG = "YFDataAgent";
    private static final String FID_KEY = "yf_data_fid";

    /**
     * Stays null before init, so getDataFid returns null and events carry an empty fid.
     */
    private static Application app;
    private static boolean logSwitch;
    private static String fid;
    /**
     * Starts as "" so the body always holds a string account.
     */
    private static String account = "";

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    private static void log(String msg) {
        if (logSwitch) {
            Log.d(TAG, msg);
        }
    }

    /** Keeps the app and loads (or creates and stores) the fid. */
    public static void init(Application application, AcquInitCallBack callBack) {
        app = application;
        // Cleared so the fid is read again from this app's storage rather than kept from an
        // earlier init.
        fid = null;
        try {
            // A storage error reaches the caller as onInitFailed, but app is already set, so a
            // later getDataFid call tries the storage again.
            getDataFid();
        } catch (RuntimeException e) {
            if (callBack != null) {
                // String.valueOf turns a null message into "null" rather than passing null.
                callBack.onInitFailed(String.valueOf(e.getMessage()));
            }
            return;
        }
        log("init fid=" + fid);
        if (callBack != null) {
            callBack.onInitSuccess();
        }
    }

    /** The stable random id of this install; null before init. */
    public static synchronized String getDataFid() {
        // Loaded at most once. The method is synchronized so two first calls cannot create and
        // store two different UUIDs.
        if (fid == null && app != null) {
            try {
                CacheUtils cache = CacheUtils.get(app);
                Object stored = cache.getObject(FID_KEY);
                // Any stored value that is not a String is overwritten with a new UUID.
                if (stored instanceof String) {
                    fid = (String) stored;
                } else {
                    fid = UUID.randomUUID().toString();
                    cache.putObject(FID_KEY, fid);
                }
            } catch (Exception e) {
                // Wrapped as unchecked, so init reports it and track catches it and drops the
                // event.
                throw new RuntimeException("fid storage: " + e.getMessage(), e);
            }
        }
        return fid;
    }

    /** Events sent after this carry the account; provider is only logged. */
    public static void setLoginAccount(String userId, String provider) {
        account = userId == null ? "" : userId;
        log("login account=" + account + " provider=" + provider);
    }

    /** Asks the data server for the region of the device locale's country. */
    public static void getRegion(final RegionCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // Uses the JVM default locale. The callback must not be null, since it is called
            // without a check.
            body.put("country", Locale.getDefault().getCountry());
        } catch (Exception e) {
            callback.onRegFailed(e.getMessage());
            return;
        }
        postJson(REGION_URL, body, new XCallback() {
            @Override
            public void onResponse(Response response) {
                String region = null;
                try {
                    // optString with a null fallback makes a missing "region" null; a non-JSON
                    // answer also leaves region null.
                    region = new JSONObject(new String(response.responseContent, StandardCharsets.UTF_8)).optString("region", null);
                } catch (Exception e) {
                    log("region answer: " + e);
                }
                // A missing, empty or unreadable region all fail with the HTTP code, for example
                // "no region in answer, code 200".
                if (region == null || region.isEmpty()) {
                    callback.onRegFailed("no region in answer, code " + response.responseCode);
                } else {
                    callback.onRegSuccess(region);
                }
            }

            @Override
            public void onFailure(Response response, int errorCode, String errorMsg) {
                callback.onRegFailed(errorCode + " " + errorMsg);
            }
        });
    }

    public static void trackEvents(String name, Map<String, Object> properties) {
        // Only plain events carry a name; the three user-property calls send "".
        track("track", name, properties);
    }

    public static void trackUserSet(Map<String, Object> properties) {
        track("user_set", "", properties);
    }

    public static void trackUserSetOnce(Map<String, Object> properties) {
        track("user_set_once", "", properties);
    }

    public static void trackUserAdd(Map<String, Object> properties) {
        track("user_add", "", properties);
    }

    /**
     * The body looks like
     * {"fid":"…","account":"","type":"track","name":"level_up","properties":{}}.
     */
    private static void track(final String type, final String name, Map<String, Object> properties) {
        JSONObject body = new JSONObject();
        try {
            String id = getDataFid();
            body.put("fid", id == null ? "" : id);
            body.put("account", account);
            body.put("type", type);
            body.put("name", name);
            // A null map becomes {}; otherwise the map's entries become the properties object.
            body.put("properties", properties == null ? new JSONObject() : new JSONObject(properties));
        } catch (Exception e) {
            log(type + " " + name + " not sent: " + e);
            return;
        }
        // The caller is given no result; success and failure are only logged.
        postJson(TRACK_URL, body, new XCallback() {
            @Override
            public void onResponse(Response response) {
                log(type + " " + name + " sent, code " + response.responseCode);
            }

            @Override
            public void onFailure(Response response, int errorCode, String errorMsg) {
                log(type + " " + name + " failed: " + errorCode + " " + errorMsg);
            }
        });
    }

    private static void postJson(String url, JSONObject body, XCallback callback) {
        // Uses the same request arguments as BaseAgent.getTime and YFRemoteConfig.fetch, differing
        // only in URL and body.
        HttpUtils.post(url, null, "application/json", false, null, body.toString().getBytes(StandardCharsets.UTF_8), callback);
    }
}
