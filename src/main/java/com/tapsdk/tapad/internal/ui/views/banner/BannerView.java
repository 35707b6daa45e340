/*
 * Banner base whose render binds an ad and adapts a BannerInteractionListener to AdView's show,
 * click and close callbacks.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.internal.ui.views.AdView;
import com.tapsdk.tapad.model.entities.AdInfo;

public abstract class BannerView extends AdView {
    protected BannerView(Activity activity, int layoutId) {
        super(activity, layoutId);
    }

    public void render(Activity activity, AdInfo adInfo, AdRequest request, TapBannerAd.BannerInteractionListener listener) {
        // A method reference on a null listener would throw, so a null listener binds with no
        // callbacks.
        if (listener == null) {
            bind(adInfo, null, null, null);
        } else {
            bind(adInfo, listener::onAdShow, listener::onAdClick, listener::onAdClose);
        }
    }
}
