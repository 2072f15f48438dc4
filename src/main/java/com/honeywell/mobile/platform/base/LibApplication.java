package com.honeywell.mobile.platform.base;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the platform library: it keeps the application context for the helpers
 * that have none of their own.
 */
public class LibApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
