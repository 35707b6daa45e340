/*
 * A loaded reward video shown in an activity; its listener hears show, close, video end, error and
 * skip, and onRewardVerify with whether the reward is granted, its amount and name, and an error
 * code and message.
 */
package com.tapsdk.tapad;

import android.app.Activity;

public interface TapRewardVideoAd {
    void dispose();

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onRewardVerify(boolean isAward, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();
    }
}
