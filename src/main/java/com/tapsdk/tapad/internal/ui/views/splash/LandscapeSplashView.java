/*
 * A splash view that uses the tapad_splash_landscape layout and otherwise behaves as SplashView.
 */
package com.tapsdk.tapad.internal.ui.views.splash;

import android.app.Activity;

import com.tapsdk.tapad.R;

public class LandscapeSplashView extends SplashView {
    public LandscapeSplashView(Activity activity) {
        super(activity, R.layout.tapad_splash_landscape);
    }
}
