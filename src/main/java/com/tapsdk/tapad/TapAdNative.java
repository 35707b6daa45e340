/*
 * Loads banner, reward video and splash ads for a request and reports each outcome to a listener,
 * either onError with a code and message or a load callback carrying the ad. Reward video
 * listeners also hear when the ad's video is cached.
 */
package com.tapsdk.tapad;

public interface TapAdNative {
    void loadBannerAd(AdRequest request, BannerAdListener listener);

    void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener);

    void loadSplashAd(AdRequest request, SplashAdListener listener);

    void dispose();

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TapBannerAd ad);
    }

    interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TapSplashAd ad);
    }
}
