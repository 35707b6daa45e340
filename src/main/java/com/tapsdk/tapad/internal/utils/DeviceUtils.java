/*
 * Answers two API-level questions from Build.VERSION.SDK_INT about how notifications can be drawn
 * on the running device.
 */
package com.tapsdk.tapad.internal.utils;

import android.os.Build;

public class DeviceUtils {
    /**
     * True on API 27, where custom notification views are limited.
     */
    public static boolean isCustomViewLimitedOnApi27() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
    }

    /**
     * Custom notification content views need API 16 or later.
     */
    public static boolean isCustomViewUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }
}
