/*
 * Reports an auth call's outcome: a YFUser, or a code and message.
 */
package com.zenratra.auth;

import com.zenratra.auth.m.YFUser;

public interface AuthCallBack {
    void onSuccess(YFUser user);

    void onFailed(int code, String msg);
}
