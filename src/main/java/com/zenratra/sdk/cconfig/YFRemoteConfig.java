/*
 * Keeps remote config values in three maps on one shared instance: defaults read from XML, a
 * pending fetched set, and the active set. init rebuilds the defaults and then calls fetch, which
 * posts the default keys and stores the answer as pending. fetch then fires onFetchComplete and,
 * when auto update is on, activeFetchConfig, which merges the pending values into the active ones.
 * getConfigValue reads active first, then defaults. All map access is synchronized on the
 * instance.
 */
package com.zenratra.sdk.cconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.zenratra.utils.DLog;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Remote config: defaults from an XML resource (<defaultsMap><entry><key/><value/></entry>),
 * replaced by the values fetched from the config server once those are activated.
 */
public class YFRemoteConfig {
    /**
     * The body is {"keys":[...]} and the answer is read as a flat JSON object of key to value.
     */
    public static final String CONFIG_URL = "https://config.vendor.example/v1/config";
    private static final YFRemoteConfig INSTANCE = new YFRemoteConfig();

    /**
     * 0 means init reads no XML and the defaults stay empty.
     */
    private int defaultsResId;
    /**
     * The builder default means auto update is on.
     */
    private RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();
    private ConfigStatusChangedListener listener;
    private final Map<String, String> defaults = new HashMap<String, String>();
    /**
     * Only ever grows through putAll and is never cleared, so keys from earlier fetches stay in
     * use.
     */
    private final Map<String, String> active = new HashMap<String, String>();
    /**
     * Null when nothing is pending. A newer fetch replaces an older answer that was never
     * activated.
     */
    private Map<String, String> fetched;

    public static YFRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The XML resource read by init. */
    public void setDefaults(int xmlResId) {
        defaultsResId = xmlResId;
    }

    public void setConfigSettings(RemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    public void setOnNewConfigfecthed(ConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    /** Reads the defaults, then fetches from the server. */
    public void init(Context context) {
        synchronized (this) {
            defaults.clear();
            if (defaultsResId != 0) {
                readDefaults(context);
            }
        }
        // Runs after the defaults are rebuilt so the request asks for exactly the keys they hold;
        // with no defaults it sends an empty array.
        fetch();
    }

    private void readDefaults(Context context) {
        XmlResourceParser parser = context.getResources().getXml(defaultsResId);
        try {
            String key = null;
            String value = null;
            // key and value are captured at their start tags, and the pair is committed at the
            // closing entry tag.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    // An entry without a key is dropped, and one without a value is stored as "".
                    // For example, <entry><key>a</key></entry> gives a="".
                    if (key != null) {
                        defaults.put(key, value == null ? "" : value);
                    }
                    // Cleared so a value cannot carry into the next entry.
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            // A parse error stops reading, but entries already committed stay in the defaults.
            DLog.e(e);
        } finally {
            parser.close();
        }
    }

    /** Asks the config server for the default keys; the answer is kept until activated. */
    public void fetch() {
        JSONObject body = new JSONObject();
        try {
            synchronized (this) {
                body.put("keys", new JSONArray(defaults.keySet()));
            }
        } catch (Exception e) {
            DLog.e(e);
            // Without a body no request is sent and nothing is notified.
            return;
        }
        HttpUtils.post(CONFIG_URL, null, "application/json", false, null, body.toString().getBytes(StandardCharsets.UTF_8), new XCallback() {
            @Override
            public void onResponse(Response response) {
                Map<String, String> values = new HashMap<String, String>();
                try {
                    JSONObject json = new JSONObject(new String(response.responseContent, StandardCharsets.UTF_8));
                    // Any exception while reading the answer drops the whole answer and leaves the
                    // pending set as it was.
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        values.put(key, json.getString(key));
                    }
                } catch (Exception e) {
                    DLog.e("[YFRemoteConfig] bad config answer: " + e);
                    return;
                }
                synchronized (YFRemoteConfig.this) {
                    fetched = values;
                }
                // Fires before activation, so at this point getConfigValue still returns the old
                // values.
                if (listener != null) {
                    listener.onFetchComplete();
                }
                if (settings.isAutoUpdateModeEnabled()) {
                    activeFetchConfig();
                }
            }

            @Override
            public void onFailure(Response response, int errorCode, String errorMsg) {
                // A failed fetch is only logged; neither listener method runs.
                DLog.d("[YFRemoteConfig] fetch failed: " + errorCode + " " + errorMsg);
            }
        });
    }

    /** Puts the last fetched values in use. */
    public void activeFetchConfig() {
        synchronized (this) {
            // With nothing pending the call does nothing and onActiveComplete does not fire.
            if (fetched == null) {
                return;
            }
            // Merged, not replaced. Active {a:1, b:2} plus fetched {a:3} gives {a:3, b:2}.
            active.putAll(fetched);
            // Cleared so a second call without a new fetch does nothing.
            fetched = null;
        }
        if (listener != null) {
            listener.onActiveComplete();
        }
    }

    /** The activated value, else the default, else "". */
    public synchronized String getConfigValue(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
