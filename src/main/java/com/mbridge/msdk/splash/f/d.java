/*
 * Turns a network JSON response into ad data or a frame list and reports the outcome through the
 * abstract a(...) and b(...) callbacks that subclasses implement. The caller sets requestType with
 * a(int) and adUnitId with a(String) before the response arrives, because onSuccess reads both. In
 * mode 0, parsing runs on a background executor and the callback fires on that thread. In mode 1,
 * parsing and the callback both run on the thread that called onSuccess. Network errors bypass
 * onSuccess and go through onError.
 */
package com.mbridge.msdk.splash.f;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.foundation.same.net.c_2;
import com.mbridge.msdk.foundation.same.net.d_2;
import com.mbridge.msdk.foundation.tools.af;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.tracker.network.h;

import java.util.List;

import org.json.JSONObject;

/**
 * Request callback that turns a JSON response into either campaigns plus a parsed unit, or a frame
 * list, depending on requestType. Every failure in both modes ends in b(int, String).
 */
public abstract class d extends c_2<JSONObject> {
    /**
     * Used only as the log tag in onError.
     */
    private static final String TAG = "d";

    // 请求类型：0 返回广告数据，1 返回 Frame 列表
    private int requestType;
    /**
     * Passed to both parse methods; stays null if a(String) is never called.
     */
    private String adUnitId;

    /**
     * 返回广告数据
     */
    public abstract void a(List<h> campaigns, CampaignUnit campaignUnit);

    /**
     * 返回 Frame 列表
     */
    public abstract void a(List<Frame> frames);

    public abstract void b(int errorCode, String msg);

    public final void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Defaults to 0 when never set, so an unconfigured instance takes the campaign path.
     */
    public final void a(int requestType) {
        this.requestType = requestType;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onSuccess(final d_2<JSONObject> response) {
        super.onSuccess(response);

        // A null response or null response.b fires no callback at all. So does a requestType
        // other than 0 or 1.
        if (response != null && response.b != null) {

            if (this.requestType == 0) {
                // The campaign list comes from the response object itself, not from the parsed
                // unit.
                final List<h> campaigns = response.b.b;
                final JSONObject data = response.c;

                // optInt yields 0 when "status" is absent, so a missing status takes the else
                // branch and reports b(0, msg).
                final int status = data.optInt("status");
                if (1 == status) {
                    calcRequestTime(System.currentTimeMillis());
                    final String version = data.optString("version");

                    // 在后台线程解析广告数据
                    com.mbridge.msdk.foundation.same.f.a_2.b().execute(new Runnable() {
                        @Override
                        public void run() {
                            CampaignUnit unit;
                            if ("v5".equals(version)) {
                                unit = CampaignUnit.parseV5CampaignUnit(data.optJSONObject("data"), adUnitId);
                            } else {
                                unit = CampaignUnit.parseCampaignUnit(data.optJSONObject("data"), adUnitId);
                            }

                            if (unit != null) {
                                a(campaigns, unit);
                            } else {
                                // Status is always 1 on this path, so b receives code 1 even
                                // though parsing failed.
                                b(status, data.optString("msg"));
                            }
                        }
                    });
                } else {
                    b(status, data.optString("msg"));
                }
            } else if (this.requestType == 1) {
                final JSONObject data = response.c;

                int status = data.optInt("status");
                if (1 == status) {
                    // Unlike mode 0, the unit is parsed synchronously here.
                    calcRequestTime(System.currentTimeMillis());
                    CampaignUnit unit;
                    if ("v5".equals(data.optString("version"))) {
                        unit = CampaignUnit.parseV5CampaignUnit(data.optJSONObject("data"), adUnitId);
                    } else {
                        unit = CampaignUnit.parseCampaignUnit(data.optJSONObject("data"), adUnitId);
                    }
                    // A null unit, a null frame list or an empty frame list all count as failure.
                    if (unit != null && unit.getListFrames() != null && unit.getListFrames().size() > 0) {
                        List<Frame> frames = unit.getListFrames();
                        a(frames);
                        // Runs after a(frames) returns, with the number of frames delivered.
                        saveRequestTime(frames.size());
                    } else {
                        // Message priority is the unit's own msg, then the top-level "msg"; e.g. a
                        // unit with an empty msg falls back to data.optString("msg").
                        String msg = unit != null ? unit.getMsg() : null;
                        if (TextUtils.isEmpty(msg)) {
                            msg = data.optString("msg");
                        }
                        b(status, msg);
                    }
                } else {
                    b(status, data.optString("msg"));
                }
            }
        }
    }

    @Override
    public void onError(com.mbridge.msdk.foundation.same.net.a.a_2 error) {
        af.b(TAG, "errorCode = " + error.a);
        // The same error.a that is logged becomes the error code passed to b.
        b(error.a, com.mbridge.msdk.foundation.same.net.e.a_2.a(error));
    }
}
