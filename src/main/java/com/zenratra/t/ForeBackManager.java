/*
 * Keeps a count of activities between onActivityStarted and onActivityStopped for one registered
 * Application, and reports the app as foreground while that count is above zero.
 * createInAppliction must run before the count means anything. The lifecycle callbacks and
 * isForeground share the counter under the instance lock.
 */
package com.zenratra.t;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenratra.utils.DLog;

/**
 * Tracks whether the app is in the foreground by counting started activities.
 */
public class ForeBackManager implements Application.ActivityLifecycleCallbacks {
    private static final ForeBackManager INSTANCE = new ForeBackManager();
    private Application registeredIn;
    private int started;

    public static ForeBackManager getInstance() {
        return INSTANCE;
    }

    /** Registers once per application; a second call with the same app does nothing. */
    public synchronized void createInAppliction(Application app) {
        if (registeredIn == app) {
            return;
        }
        // Switching to another Application unregisters from the old one and zeroes the count, so
        // activities counted there cannot hold the new app in the foreground.
        if (registeredIn != null) {
            registeredIn.unregisterActivityLifecycleCallbacks(this);
        }
        registeredIn = app;
        started = 0;
        app.registerActivityLifecycleCallbacks(this);
    }

    public synchronized boolean isForeground() {
        return started > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            DLog.d("[Zenratra] app to foreground");
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero when a stop arrives for an activity started before
        // registration, and only the 1 to 0 step logs.
        if (started > 0 && --started == 0) {
            DLog.d("[Zenratra] app to background");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
