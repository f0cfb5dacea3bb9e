package com.zenratra.sdk.cconfig.listener;

/**
 * Remote config events: new values fetched (not yet in use), fetched values activated.
 */
public interface ConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
