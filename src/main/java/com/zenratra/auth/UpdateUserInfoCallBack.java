/*
 * Has only a failure callback, carrying a message and no code.
 */
package com.zenratra.auth;


public interface UpdateUserInfoCallBack {
    void onUpdateFailed(String msg);
}
