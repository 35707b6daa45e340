/*
 * A banner that uses the tapad_banner_landscape layout and otherwise behaves as BannerView.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;

import com.tapsdk.tapad.R;

public class LandscapeBannerView extends BannerView {
    public LandscapeBannerView(Activity activity) {
        super(activity, R.layout.tapad_banner_landscape);
    }
}
