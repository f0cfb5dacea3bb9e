package com.zenratra.storage;

import com.zenratra.storage.m.GameStorage;

/**
 * Result of comparing the local archive with the cloud one: code 0 in step (nothing done or local
 * uploaded), 1 the newer cloud archive replaced the local one, 2 both changed (the caller picks).
 */
public interface SyncCallBack {
    void onSyncSuccess(int resultCode, GameStorage cachedArchives, GameStorage remoteArchives);

    void onSyncFailed(String result);
}
