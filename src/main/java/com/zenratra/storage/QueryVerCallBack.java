package com.zenratra.storage;

/** Result of asking the cloud for the archive's last change time. */
public interface QueryVerCallBack {
    void onQueryVerFinished(long archiveTime);

    void onQueryVerFailed(String result);
}
