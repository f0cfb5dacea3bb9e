// Stand-in for the Google and Facebook sign-in services behind the social login: no sign-in screen,
// each supported platform answers at once with an account whose id is a random id made once per
// platform and kept in the app's preferences, so the auth code after it runs.
package com.zenratra.auth.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.SType;
import com.zenratra.social.SocialAccount;
import com.zenratra.social.SocialLoginCallBack;

import java.util.UUID;

public class SocialLoginHelper {

    public static boolean isSupported(Context context) {
        return context != null;
    }

    public static void login(Activity activity, SType sType, SocialLoginCallBack callBack) {
        if (sType != SType.GOOGLE && sType != SType.FACEBOOK) {
            callBack.onFailed(sType, -5, "unsupport!");
            return;
        }
        Context context = activity != null ? activity : YFAuthAgent.application;
        SharedPreferences prefs = context.getSharedPreferences("social_login_standin", Context.MODE_PRIVATE);
        String id = prefs.getString(sType.getName(), null);
        if (id == null) {
            id = sType.getName() + "_" + UUID.randomUUID();
            prefs.edit().putString(sType.getName(), id).apply();
        }
        SocialAccount account = new SocialAccount();
        account.sType = sType;
        account.id = id;
        account.name = sType.getName() + " user";
        callBack.onSuccess(account);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
