// Stand-in for SafeDK's DexBridge: the hook the application calls before its onCreate; SafeDK's
// monitoring is not rebuilt, so it does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
