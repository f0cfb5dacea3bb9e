/*
 * On success hands back the verification code string; else code and message.
 */
package com.zenratra.auth.l;


public interface GetAuthCodeCallBack {
    void onSuccess(String verifyCode);

    void onFailed(int code, String msg);
}
