package com.zenratra.utils.http;

/**
 * Answer of an HttpUtils call; runs on the HTTP worker thread.
 */
public interface XCallback {
    void onResponse(Response response);

    void onFailure(Response response, int errorCode, String errorMsg);
}
