/*
 * A loaded splash ad with an expiry timestamp, a view made for an activity or shown directly, and
 * a listener for show, click and skip.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

public interface TapSplashAd {
    void dispose();

    long getExpirationTimestamp();

    View getSplashView(Activity activity);

    void setSplashInteractionListener(AdInteractionListener listener);

    void show(Activity activity);

    interface AdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdSkip();
    }
}
