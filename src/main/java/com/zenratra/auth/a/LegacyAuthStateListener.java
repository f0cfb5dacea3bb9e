/*
 * Like AuthStateListener, but both users are of the older YFUser type.
 */
package com.zenratra.auth.a;

import com.zenratra.auth.m.YFUser;

public interface LegacyAuthStateListener {
    void onStateChanged(YFUser oldUser, YFUser newUser);
}
