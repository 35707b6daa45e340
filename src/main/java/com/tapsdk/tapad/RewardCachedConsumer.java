/*
 * Final subscriber of the reward video pipeline: once materials have loaded it wraps the AdInfo in
 * a CachedRewardVideoAd and reports it through onRewardVideoCached. With a null listener the ad is
 * simply dropped.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import io.reactivex.functions.Consumer;

class RewardCachedConsumer implements Consumer<AdInfo> {
    final TapAdNativeImpl outer;
    final TapAdNative.RewardVideoAdListener listener;
    final AdRequest request;

    RewardCachedConsumer(
            TapAdNativeImpl outer, TapAdNative.RewardVideoAdListener listener, AdRequest request) {
        this.outer = outer;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void accept(AdInfo adInfo) throws Exception {
        if (listener != null) {
            listener.onRewardVideoCached(new CachedRewardVideoAd(this,adInfo));
        }
    }
}
