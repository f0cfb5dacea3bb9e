/*
 * Success gives user id, archive id and whether the user is new.
 */
package com.zenratra.auth.l;


public interface SocialRegCallBack {
    void onSuccess(String userId, int archiveId, boolean isNew);

    void onFailed(int code, String msg);
}
