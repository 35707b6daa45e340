/*
 * Gives out one shared manager, created eagerly when the class loads, whose only job is making ad
 * loaders for a context.
 */
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdManager {
    private static final TapAdManager instance = new TapAdManager();

    public static TapAdManager get() {
        return instance;
    }

    /**
     * The ad loader for a context, on the config TapAdSdk.init kept (null before init).
     */
    public TapAdNative createAdNative(Context context) {
        return new TapAdNativeImpl(context, TapAdSdk.config);
    }
}
