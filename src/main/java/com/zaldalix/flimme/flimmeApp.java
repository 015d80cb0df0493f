package com.zaldalix.flimme;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for code that has no activity at hand.
 */
public class flimmeApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
