package com.zenratra.core.plugin;

import android.app.Application;

/**
 * Holds the application for the SDK parts that need a context before any activity exists.
 */
public class BaseApplication {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    static Application getApplication() {
        return application;
    }
}
