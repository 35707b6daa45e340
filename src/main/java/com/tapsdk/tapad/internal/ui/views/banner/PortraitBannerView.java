/*
 * A banner that uses the tapad_banner_portrait layout and otherwise behaves as BannerView.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;

import com.tapsdk.tapad.R;

public class PortraitBannerView extends BannerView {
    public PortraitBannerView(Activity activity) {
        super(activity, R.layout.tapad_banner_portrait);
    }
}
