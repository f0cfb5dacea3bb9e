package com.zenratra.core.plugin;

/**
 * Answer of BaseAgent.getTime: the server's epoch millis as text, or an error.
 */
public interface TimeCallBack {
    void onSuccess(String timestamp);

    void onFail(int yfCode, String msg);
}
