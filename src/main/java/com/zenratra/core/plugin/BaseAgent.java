/*
 * Runs the consent flow and answers a few device and server queries through static state. The
 * setters only store values in static fields, which onCreate reads when it builds the UMP request,
 * so they must be called before it. onCreate saves the ConsentInformation, notifies UmpListener,
 * runs onInited, then either reports through formCallback why no form is shown or calls showForm,
 * which ends by telling the GDPRListener agree or disagree. getConsentStatus and isEu read the
 * stored ConsentInformation, while getGeo and getTime stand alone.
 */
package com.zenratra.core.plugin;

import android.app.Activity;
import android.app.Application;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.zenratra.utils.DLog;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Core agent: runs the UMP consent flow (settings are set before onCreate), answers EU and consent
 * status, the device's country and the server time.
 */
public class BaseAgent {
    /**
     * getTime posts "{}" here and expects a JSON answer holding a long "time" field.
     */
    public static final String TIME_URL = "https://time.vendor.example/v1/time";

    /** onFormCallback codes: the form is not needed, or auto showing is off. */
    public static final int FORM_NOT_REQUIRED = 1;
    public static final int FORM_AUTO_SHOW_OFF = 2;

    /**
     * Added to the debug settings only when non-null.
     */
    private static String testDevice;
    private static int debugGeography = ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    private static boolean tagForUnderAgeOfConsent;
    /**
     * Defaults to false, so onCreate reports FORM_AUTO_SHOW_OFF instead of showing a form until
     * autoShowPolicy(true) is called.
     */
    private static boolean autoShowPolicy;
    // Without it the SDK would add its own policy page; this build has only the UMP form.
    private static boolean onlyShowUmp;
    private static GDPRListener gdprListener;
    private static UmpListener umpListener;
    /**
     * Null until onCreate runs, which is why getConsentStatus checks it.
     */
    private static ConsentInformation consentInformation;

    public static void setDebug(boolean debug) {
        DLog.setDebug(debug);
    }

    public static void setTestDevice(String deviceId) {
        testDevice = deviceId;
    }

    /** 1 forces the EEA, 2 outside it, 0 the real geography. */
    public static void setDebugGeographyEea(int geography) {
        debugGeography = geography;
    }

    public static void setTagForUnderAgeOfConsent(boolean tag) {
        tagForUnderAgeOfConsent = tag;
    }

    public static void autoShowPolicy(boolean auto) {
        autoShowPolicy = auto;
    }

    public static void onlyShowUmp(boolean only) {
        onlyShowUmp = only;
    }

    public static void setGDPRListener(GDPRListener listener) {
        gdprListener = listener;
    }

    public static void setUmpListener(UmpListener listener) {
        umpListener = listener;
    }

    /**
     * Updates the consent info; when consent is required and autoShowPolicy is on, loads and shows
     * the form, then tells the GDPR listener whether consent was obtained. onInited runs once the
     * consent info is known (or failed).
     */
    public static void onCreate(final Activity activity, final Runnable onInited) {
        // The static settings are read here at call time, so changing them later only affects the
        // next onCreate.
        ConsentDebugSettings.Builder debug = new ConsentDebugSettings.Builder(activity).setDebugGeography(debugGeography);
        if (testDevice != null) {
            debug.addTestDeviceHashedId(testDevice);
        }
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
                .setConsentDebugSettings(debug.build()).build();
        // Kept in a static field so getConsentStatus and isEu can read the status after this call
        // returns.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                // The order is UmpListener, then onInited, then the form decision, so onInited
                // runs before any form is shown and before the user answers.
                if (umpListener != null) {
                    umpListener.onConsentInfoUpdateSuccess();
                }
                if (onInited != null) {
                    onInited.run();
                }
                // The deciding check is form availability, not the consent status: no available
                // form gives FORM_NOT_REQUIRED, and an available form with auto show off gives
                // FORM_AUTO_SHOW_OFF.
                if (!consentInformation.isConsentFormAvailable()) {
                    formCallback(FORM_NOT_REQUIRED, "consent form not required");
                } else if (!autoShowPolicy) {
                    formCallback(FORM_AUTO_SHOW_OFF, "auto show policy is off");
                } else {
                    showForm(activity);
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                // On failure no form is loaded and formCallback is not called, so the GDPR
                // listener hears nothing.
                if (umpListener != null) {
                    umpListener.onConsentInfoUpdateFailure(formError);
                }
                if (onInited != null) {
                    onInited.run();
                }
            }
        });
    }

    /**
     * Only the UmpListener hears about a skipped form. The GDPR listener is told nothing in that
     * case.
     */
    private static void formCallback(int code, String data) {
        if (umpListener != null) {
            umpListener.onFormCallback(code, data);
        }
    }

    private static void showForm(final Activity activity) {
        UserMessagingPlatform.loadConsentForm(activity, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                if (umpListener != null) {
                    umpListener.onConsentFormLoadSuccess(consentForm);
                }
                // The form is shown on the same activity that was passed to onCreate, and the
                // outcome is judged only when it is dismissed.
                consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (umpListener != null) {
                            umpListener.onConsentFormDismissed(formError);
                        }
                        if (gdprListener != null) {
                            // Only OBTAINED counts as agreement. Dismissing the form with any
                            // other status, for example REQUIRED after the user closes it, calls
                            // disagree.
                            if (getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                gdprListener.agree();
                            } else {
                                gdprListener.disagree();
                            }
                        }
                    }
                });
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                // If the form fails to load, only the UmpListener is told; the GDPR listener gets
                // neither agree nor disagree.
                if (umpListener != null) {
                    umpListener.onConsentFormLoadFailure(formError);
                }
            }
        });
    }

    /** The UMP consent status (0 unknown, 1 not required, 2 required, 3 obtained). */
    public static int getConsentStatus() {
        // Called before onCreate, this returns UNKNOWN instead of failing on the null field.
        return consentInformation == null ? ConsentInformation.ConsentStatus.UNKNOWN : consentInformation.getConsentStatus();
    }

    /** 1 when consent applies (EEA user), 0 when not, -1 before the consent info is known. */
    public static int isEu() {
        int status = getConsentStatus();
        if (status == ConsentInformation.ConsentStatus.UNKNOWN) {
            return -1;
        }
        // Every known status other than NOT_REQUIRED counts as EU: REQUIRED gives 1 and OBTAINED
        // gives 1 as well.
        return status == ConsentInformation.ConsentStatus.NOT_REQUIRED ? 0 : 1;
    }

    /** The country code of the app's locale. */
    public static String getGeo() {
        // Uses the first locale of the app's configuration once BaseApplication.init has run, and
        // falls back to the JVM default locale before that.
        Application app = BaseApplication.getApplication();
        Locale locale = app == null ? Locale.getDefault() : app.getResources().getConfiguration().getLocales().get(0);
        return locale.getCountry();
    }

    /** Asks the time server for its epoch millis; the callback runs on the HTTP worker thread. */
    public static void getTime(final TimeCallBack callBack) {
        // The request body is the literal empty JSON object "{}".
        HttpUtils.post(TIME_URL, null, "application/json", false, null, "{}".getBytes(StandardCharsets.UTF_8), new XCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    // Non-JSON content, or an answer without a numeric "time", throws here and is
                    // turned into onFail.
                    long time = new JSONObject(new String(response.responseContent, StandardCharsets.UTF_8)).getLong("time");
                    callBack.onSuccess(String.valueOf(time));
                } catch (Exception e) {
                    // A parse failure passes the HTTP response code, not a transport error code,
                    // so a 200 answer with a bad body reaches onFail with 200.
                    callBack.onFail(response.responseCode, "bad time answer: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Response response, int errorCode, String errorMsg) {
                // Transport failures pass through the error code and message unchanged.
                callBack.onFail(errorCode, errorMsg);
            }
        });
    }
}
