package com.zenratra.auth.l;

/** Result of destroying a user (auth) or its old archive (storage). */
public interface DestroyCallBack {
    void onDestroySuccess();

    void onDestroyFailed(String msg);
}
