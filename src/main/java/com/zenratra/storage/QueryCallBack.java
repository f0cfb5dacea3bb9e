package com.zenratra.storage;

import com.zenratra.storage.m.GameStorage;

/** Result of fetching a cloud archive. */
public interface QueryCallBack {
    void onQueryFinished(GameStorage gameStorage);

    void onQueryFailed(String result);
}
