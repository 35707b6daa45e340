/*
 * Pass-through map step of the reward video pipeline that reports the ad as loaded via
 * onRewardVideoAdLoad before materials are fetched, then returns the same AdInfo so material
 * loading continues.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import io.reactivex.functions.Function;

class RewardLoadMapper implements Function<AdInfo, AdInfo> {
    final TapAdNativeImpl outer;
    final TapAdNative.RewardVideoAdListener listener;
    final AdRequest request;

    RewardLoadMapper(
            TapAdNativeImpl outer, TapAdNative.RewardVideoAdListener listener, AdRequest request) {
        this.outer = outer;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public AdInfo apply(AdInfo adInfo) throws Exception {
        if (listener != null) {
            listener.onRewardVideoAdLoad(new LoadedRewardVideoAd(this,adInfo));
        }
        // Returning the input unchanged is what feeds the material download downstream.
        return adInfo;
    }
}
