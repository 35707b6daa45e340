/*
 * A loaded banner with its view, a listener for show, click and close, and a show call that takes
 * an activity, a gravity and an offset in dp.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

public interface TapBannerAd {
    void dispose();

    View getBannerView();

    void setBannerInteractionListener(BannerInteractionListener listener);

    void show(Activity activity, int gravity, int offsetDp);

    interface BannerInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }
}
