package com.zenratra.sdk.dataacqu.listener;

public interface RegionCallback {
    /** region: the ISO country code the data server gives. */
    void onRegSuccess(String region);

    void onRegFailed(String error);
}
