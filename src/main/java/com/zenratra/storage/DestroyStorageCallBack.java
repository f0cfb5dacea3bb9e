package com.zenratra.storage;

/** Result of deleting a cloud archive. */
public interface DestroyStorageCallBack {
    void onDestroySuccess();

    void onDestroyFailed(String result);
}
