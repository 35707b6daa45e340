/*
 * Lets the app decide, with one boolean answer per question, which device data and permissions the
 * ad code may touch.
 */
package com.tapsdk.tapad;

/**
 * The app's answers on which device data the SDK may use.
 */
public interface TapAdCustomController {
    boolean alist();

    boolean isCanUseLocation();

    boolean isCanUseWriteExternal();

    boolean isCanUseAndroidId();

    boolean isCanUsePhoneState();

    boolean isCanUseWifiState();
}
