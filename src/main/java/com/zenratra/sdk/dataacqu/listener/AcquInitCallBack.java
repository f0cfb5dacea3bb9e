/*
 * Receives YFDataAgent.init's result: success once the fid is ready, or failure with the storage
 * error's message.
 */
package com.zenratra.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String error);
}
