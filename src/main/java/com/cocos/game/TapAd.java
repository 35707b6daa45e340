/*
 * Wraps a rewarded-video ad SDK for the game, with all state in one static instance. init stores
 * the activity; initAd configures and starts the SDK and begins the first load. An ad is kept only
 * once it is cached, which is what isAdReady reports. showAd plays the kept ad; a verified reward
 * is sent to the script side through tapAd.getAward on the game thread, and each reward
 * verification clears the ad and starts the next load.
 */
package com.cocos.game;

import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapRewardVideoAd;

public class TapAd {
    private static final String TAG = "TapAd";
    /**
     * Set by init and used by initAd, loadAd and showAd, so init must run first.
     */
    private AppActivity activity;
    private TapAdNative tapAdNative;

    /**
     * Non-null from onRewardVideoCached until one showing ends with a reward verification or a
     * video error; showAd and isAdReady test it.
     */
    private TapRewardVideoAd mTapRewardVideoAd;

    /**
     * Sent as text in each ad request; it stays 0 until initAd sets it.
     */
    private int userId;

    private static final TapAd instance = new TapAd();

    public static void init(AppActivity activity) {
        instance.activity = activity;
    }

    private static void getReword() {
        // The call takes no arguments and is run on the game thread, where the JS bridge evaluates
        // scripts.
        final String jsCallStr = String.format("tapAd.getAward()");
        CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString(jsCallStr));
    }

    /**
     * The controller below answers false to alist, location, external writes, Android ID and phone
     * state, and true only to Wi-Fi state.
     */
    public static void initAd(int userId) {
        instance.userId = userId;
        TapAdConfig config = new TapAdConfig.Builder()
                // 传入在开发者后台申请的 mediaId
                .withMediaId(0L)
                .withMediaName("仙境苍穹")
                // 传入开发者后台申请的广告媒体 SDK Key
                .withMediaKey("YOUR_MEDIA_KEY")
                .withMediaVersion("1")
                .withGameChannel("tapad_android_channel")
                //配置权限参数
                .withCustomController(new TapAdCustomController() {
                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return true;
                    }
                })
                .build();

        // The SDK is initialised with this config before the first load; calling initAd again
        // repeats both steps.
        TapAdSdk.init(instance.activity, config);
        loadAd();
    }

    public static boolean isAdReady() {
        return instance.mTapRewardVideoAd != null;
    }

    public static void loadAd() {
        // The ad loader is created once and reused for every later load.
        if (instance.tapAdNative == null) {
            instance.tapAdNative = TapAdManager.get().createAdNative(instance.activity);
        }
        // The space id and reward name are fixed; the user id is turned into text by
        // concatenation, e.g. 42 becomes "42".
        AdRequest request = new AdRequest.Builder().withSpaceId(1000443).withRewordName("video_reward").withUserId(instance.userId + "").build();

        // A load callback alone does not make an ad usable; only the cached callback stores it,
        // and an error only logs, leaving the stored ad unchanged.
        instance.tapAdNative.loadRewardVideoAd(request, new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "loadAd: 获取失败");
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                Log.d(TAG, "loadAd: 获取成功");
            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {
                Log.d(TAG, "loadAd: 获取成功，缓存");
                instance.mTapRewardVideoAd = ad;
            }
        });
    }

    public static void showAd() {
        // Without a cached ad nothing is shown and the script side gets no callback.
        if (instance.mTapRewardVideoAd == null) {
            Log.e(TAG, "showAd: 未获取到广告");
            return;
        }
        // The listener is set again on each show, before showRewardVideoAd is called.
        instance.mTapRewardVideoAd.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onRewardVerify(boolean isAward, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // The ad is cleared before the reward and the next load. getReword runs only for a
                // verified reward without an error code.
                instance.mTapRewardVideoAd = null;
                if (isAward && errorCode == 0) {
                    getReword();
                }
                loadAd();
            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoError() {
                Log.e(TAG, "showAd: 视频出错");
                // A video error clears the ad without starting a new load; the next ad arrives
                // only after loadAd or initAd runs again.
                instance.mTapRewardVideoAd = null;
            }

            @Override
            public void onSkippedVideo() {

            }
        });

        // The ad plays on the activity stored by init.
        instance.mTapRewardVideoAd.showRewardVideoAd(instance.activity);
    }
}
