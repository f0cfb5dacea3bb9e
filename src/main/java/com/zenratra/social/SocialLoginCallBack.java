/*
 * Receives a social sign-in outcome: the account on success, a cancel, or a failure with its code
 * and message.
 */
package com.zenratra.social;

import com.zenratra.auth.m.SType;

public interface SocialLoginCallBack {
    void onSuccess(SocialAccount account);

    void onCancel(SType sType);

    void onFailed(SType sType, int code, String msg);
}
