/*
 * Renaming a constant changes the type sent to the service and the AdStore cache key.
 */
package com.tapsdk.tapad.internal;

/**
 * The kinds of ads the service serves; the name is what a request sends.
 */
public enum AdType {
    Banner, RewardedAd, SplashAd
}
