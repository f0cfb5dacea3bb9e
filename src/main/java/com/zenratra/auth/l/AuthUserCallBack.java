/*
 * Outcome of a call yielding a YFAutoUser, or an error code and message.
 */
package com.zenratra.auth.l;

import com.zenratra.auth.m.YFAutoUser;

public interface AuthUserCallBack {
    void onSuccess(YFAutoUser user);

    void onFailed(int code, String msg);
}
