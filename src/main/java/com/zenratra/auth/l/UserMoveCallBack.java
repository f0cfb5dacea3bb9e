/*
 * Success gives a user id and archive id; failure a code and message.
 */
package com.zenratra.auth.l;


public interface UserMoveCallBack {
    void onSuccess(String userId, int archiveId);

    void onFailed(int code, String msg);
}
