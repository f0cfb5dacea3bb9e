/*
 * Builds endpoint strings for the auth API and reports fixed API and SDK version strings. Action
 * endpoints choose one of two hosts from YFAuthAgent.isInLanda(), while user endpoints use a
 * single host; both append the enum's wire name as the last path segment.
 */
package com.zenratra.auth.api;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.utils.DLog;

public class ApiUrls {

    public static String getApiVersion() {
        return "1";
    }

    public static String getSdkVersion() {
        return "2.0";
    }

    /**
     * Each constant carries the lowercase path segment sent to the server, which can differ from
     * the constant name, e.g. DESTROY_V sends deluser.
     */
    public enum ApiAction {
        MOVE("move"),
        REG("reg"),
        SREG("sreg"),
        LOGIN_V("login"),
        CODE("verifycode"),
        ABNORMAL("abnormal"),
        DESTROY_V("deluser"),
        SOCIAL_LOGIN("sociallogin"),
        BIND("bind"),
        UNBIND("sociallogout"),
        UPDATE_USER_INFO("update"),
        FETCH("fetch"),
        DESTROY("destroy");

        private final String name;

        ApiAction(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * When isInLanda() is false the overseas host is used, otherwise the domestic one; for example
     * LOGIN_V yields a URL ending in the segment login.
     */
    public static String buildActionUrl(ApiAction apiAction) {
        if (!YFAuthAgent.isInLanda()) {
            if (DLog.isDebug()) {
                DLog.d("getUrlAction 当前是国外地址：" + YFAuthAgent.isInLanda());
            }
            return "https://ass.sdkvendor.example/v2/" + apiAction.getName();
        } else {
            if (DLog.isDebug()) {
                DLog.d("getUrlAction 当前是国内地址：" + YFAuthAgent.isInLanda());
            }
            return "https://ass.sdkvendor-cn.example/v2/" + apiAction.getName();
        }
    }

    public static String buildUserUrl(ApiAction apiAction) {
        return "https://auth.sdkvendor.example/users/" + apiAction.getName();
    }
}
