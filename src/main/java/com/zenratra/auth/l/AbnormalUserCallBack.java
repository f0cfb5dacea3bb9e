package com.zenratra.auth.l;


public interface AbnormalUserCallBack {
    /** isBan: 1 = the user is on the blacklist, other values = not. */
    void onSuccess(int isBan);

    void onFailed(int code, String msg);
}
