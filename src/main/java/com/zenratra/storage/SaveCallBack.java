package com.zenratra.storage;

/** Result of a cloud archive save. */
public interface SaveCallBack {
    void onSavedSuccess();

    void onSavedFailed(int code, String result);
}
