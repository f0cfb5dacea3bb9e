/*
 * Success carries no data; failure carries an error code and message.
 */
package com.zenratra.auth.l;


public interface LoginCallBack {
    void onSuccess();

    void onFailed(int code, String msg);
}
