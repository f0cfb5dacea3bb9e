/*
 * Success carries no data; failure carries only a message, no code.
 */
package com.zenratra.auth.l;


public interface DestroyUserCallBack {
    void onDestroySuccess();

    void onDestroyFailed(String msg);
}
