/*
 * Persists the signed-in user, an automatic-login user and a moved flag through a shared
 * CacheUtils instance under fixed keys. init must run before any other call, since every method
 * dereferences the static cacheUtils. An uninitialised field throws NullPointerException, which
 * each catch block logs and turns into false or null, or into a silent no-op for setMoved.
 */
package com.zenratra.auth.api;

import android.content.Context;

import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.auth.m.YFUser;
import com.zenratra.utils.CacheUtils;
import com.zenratra.utils.DLog;

public class UserCache {
    /**
     * Shared by all callers and null until init(Context) runs.
     */
    public static CacheUtils cacheUtils;

    public static void init(Context context) {
        cacheUtils = CacheUtils.get(context);
    }

    public static void setMoved(boolean moved) {
        try {
            cacheUtils.putBoolean("YiFans_AppUsedTime_isMove", moved);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public static boolean clearUser() {
        try {
            cacheUtils.remove("YiFans_Current_User");
            return true;
        } catch (Exception e) {
            DLog.e(e);
            return false;
        }
    }

    /**
     * A null user is rejected with false before the cache is touched. The key differs from
     * saveUser's, so the two user records coexist and are cleared independently.
     */
    public static boolean saveAutoUser(YFAutoUser user) {
        if (user == null) {
            return false;
        }
        try {
            cacheUtils.putObject("YiFans_Current_User_NEW", user);
            return true;
        } catch (Exception e) {
            DLog.e(e);
            return false;
        }
    }

    public static boolean saveUser(YFUser user) {
        if (user == null) {
            return false;
        }
        try {
            cacheUtils.putObject("YiFans_Current_User", user);
            return true;
        } catch (Exception e) {
            DLog.e(e);
            return false;
        }
    }

    public static boolean clearAutoUser() {
        try {
            cacheUtils.remove("YiFans_Current_User_NEW");
            return true;
        } catch (Exception e) {
            DLog.e(e);
            return false;
        }
    }

    /**
     * If the stored object is not a YFUser the cast throws ClassCastException, which is caught and
     * yields null.
     */
    public static YFUser getUser() {
        try {
            return (YFUser) cacheUtils.getObject("YiFans_Current_User");
        } catch (Exception e) {
            DLog.e(e);
            return null;
        }
    }

    public static YFAutoUser getAutoUser() {
        try {
            return (YFAutoUser) cacheUtils.getObject("YiFans_Current_User_NEW");
        } catch (Exception e) {
            DLog.e(e);
            return null;
        }
    }

    /**
     * Any failure while reading the flag, including an uninitialised cache, reports false.
     */
    public static boolean isMoved() {
        try {
            return cacheUtils.getBoolean("YiFans_AppUsedTime_isMove");
        } catch (Exception e) {
            DLog.e(e);
            return false;
        }
    }
}
