/*
 * An implementation starts sign-in from an activity, reports through SocialLoginCallBack, takes
 * forwarded activity results, and answers logout with a boolean.
 */
package com.zenratra.auth.d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenratra.social.SocialLoginCallBack;

/** One social sign-in platform. */
public interface LoginPlatform {
    void login(Activity activity, SocialLoginCallBack callBack);

    boolean logout(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
