/*
 * Keeps process-wide ad state in statics; init must run before any loader or download code reads
 * the config or the context.
 */
package com.tapsdk.tapad;

import android.content.Context;

/**
 * Keeps the config and the application context that the ad loaders read.
 */
public class TapAdSdk {
    static TapAdConfig config;
    private static Context appContext;

    public static void init(Context context, TapAdConfig tapAdConfig) {
        // The application context is kept, not the one passed in, so no activity is held beyond
        // its life.
        appContext = context.getApplicationContext();
        config = tapAdConfig;
    }

    public static Context getContext() {
        return appContext;
    }
}
