/*
 * Runs the anti-addiction check and turns its result codes into success or failure callbacks. init
 * stores the activity and registers one result handler; antiAddictionWithCallback stores the
 * caller's callback and starts the check, so init must come first. Only the most recently stored
 * callback is used. The "antiAddiction" preference helpers are separate from this flow.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;

public class TapAntiAddiction {

    private AppActivity activity;
    private CallBack callBack;

    private static final TapAntiAddiction instance = new TapAntiAddiction();

    public static void antiAddictionWithCallback(boolean fromLogin, String userId,  CallBack callBack) {
        instance.callBack = callBack;
        AntiAddictionUIKit.startup(instance.activity, fromLogin, userId);
    }

    public static boolean isAntiAddictionDone(Activity activity) {
        // Reads the flag from the given activity's own preferences, so it matches setAntiAddiction
        // only for the same activity class; it is false when never set.
        return activity.getPreferences(Context.MODE_PRIVATE).getBoolean("antiAddiction", false);
    }

    public static void setAntiAddiction(Activity activity, boolean done) {
        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("antiAddiction", done);
        editor.apply();
    }

    public static void init(AppActivity tapActivity) {
        instance.activity = tapActivity;
        AntiAddictionFunctionConfig functionConfig = new AntiAddictionFunctionConfig.Builder()
                .enablePaymentLimit(false)
                .enableOnLineTimeLimit(false)
                .showSwitchAccount(false) // 是否展示切换账号按钮
                .build();
        AntiAddictionUIKit.init(tapActivity, "YOUR_CLIENT_ID", functionConfig, (code, extras) -> {
            Log.d("TapTap-AntiAddiction", "get code:" + code);
            // The handler reads instance.callBack when a code arrives, so it calls whichever
            // callback the latest startup stored; 1000 is ignored, 500 and 1095 count as success,
            // and every other code counts as failure.
            switch (code) {
                // 1000 不回调
                case 1000:
                    break;
                case 500:
                case 1095:
                    instance.callBack.successBack();
                    break;
                default:
                    instance.callBack.failedBack();
                    break;
            }
        });
    }

    public interface CallBack {
        void successBack();
        void failedBack();
    }
}
