/*
 * On success gives a user id, archive id and integer user token.
 */
package com.zenratra.auth.l;


public interface DeviceRegistCallBack {
    void onSuccess(String userId, int archiveId, int userToken);

    void onFailed(int code, String msg);
}
