/*
 * Returns a YFUser, the 1.x user type, or a failure code and message.
 */
package com.zenratra.auth.l;

import com.zenratra.auth.m.YFUser;

public interface QueryOldUserCallBack {
    void onSuccess(YFUser user);

    void onFailed(int code, String msg);
}
