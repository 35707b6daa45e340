/*
 * Reads the icon resource id from the application info of the given context.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.Context;

public class AppIconUtils {
    /**
     * The app's icon resource, 0 when the app has none.
     */
    public static int getAppIconResId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
