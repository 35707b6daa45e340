/*
 * Splash base whose config binds an ad and maps show, click and skip onto AdView's show, click and
 * close, so the close control reports a skip. A null listener binds with no callbacks, because a
 * method reference on null would throw.
 */
package com.tapsdk.tapad.internal.ui.views.splash;

import android.app.Activity;

import com.tapsdk.tapad.TapSplashAd;
import com.tapsdk.tapad.internal.ui.views.AdView;
import com.tapsdk.tapad.model.entities.AdInfo;

public abstract class SplashView extends AdView {
    protected SplashView(Activity activity, int layoutId) {
        super(activity, layoutId);
    }

    public void config(AdInfo adInfo, TapSplashAd.AdInteractionListener listener) {
        if (listener == null) {
            bind(adInfo, null, null, null);
        } else {
            bind(adInfo, listener::onAdShow, listener::onAdClick, listener::onAdSkip);
        }
    }
}
