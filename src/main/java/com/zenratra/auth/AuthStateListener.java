/*
 * Told of a change of user, with old and new YFAutoUser values.
 */
package com.zenratra.auth;

import com.zenratra.auth.m.YFAutoUser;

public interface AuthStateListener {
    void onStateChanged(YFAutoUser oldUser, YFAutoUser newUser);
}
