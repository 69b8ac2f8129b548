/*
 * Captures the application context once, at process start, into a static field that static helpers
 * read later.
 */
package com.velrilix.musicagospel;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the code that has none of its own (Config, TinyDB,
 * NotificationHandler).
 */
public class MainApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return context;
    }
}
