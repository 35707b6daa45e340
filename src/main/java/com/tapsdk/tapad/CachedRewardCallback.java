/*
 * Forwards each ad event for a cached reward video to whatever listener its CachedRewardVideoAd
 * holds when the event arrives. The ad creates one of these on each show call and registers it
 * with CallbackRegistry under the id it hands to the stub activity. Each method reads
 * video.listener fresh, so events arriving after dispose has cleared it are dropped.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.CallbackRegistry;

class CachedRewardCallback implements CallbackRegistry.AdEventListener {
    /**
     * Keeps the ad rather than its listener, so a listener set after registration still receives
     * events.
     */
    final CachedRewardVideoAd video;

    CachedRewardCallback(CachedRewardVideoAd video) {
        this.video = video;
    }

    @Override
    public void onAdClose() {
        if (video.listener != null) {
            video.listener.onAdClose();
        }
    }

    @Override
    public void onAdShow() {
        if (video.listener != null) {
            video.listener.onAdShow();
        }
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        if (video.listener != null) {
            video.listener.onRewardVerify(rewardVerify, rewardAmount, rewardName, errorCode, errorMsg);
        }
    }

    @Override
    public void onSkippedVideo() {
        if (video.listener != null) {
            video.listener.onSkippedVideo();
        }
    }

    @Override
    public void onVideoComplete() {
        if (video.listener != null) {
            video.listener.onVideoComplete();
        }
    }

    @Override
    public void onVideoError() {
        if (video.listener != null) {
            video.listener.onVideoError();
        }
    }
}
