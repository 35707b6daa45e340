// Stand-in for the anti-addiction kit, a verification service that is not part of this project.
// It refuses by default: startup answers the callback given to init with REFUSED. Only a test's
// own call to setStartupCode may make it answer another code.
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;

import java.util.HashMap;
import java.util.Map;

public class AntiAddictionUIKit {
    public static final int REFUSED = 9002;
    private static AntiAddictionUICallback callback;
    private static int startupCode = REFUSED;

    public interface AntiAddictionUICallback {
        void onCallback(int code, Map<String, Object> extras);
    }

    /**
     * Only the callback is kept; activity, client id and config are ignored, though the real kit
     * sets itself up with them.
     */
    public static void init(Activity activity, String clientId, AntiAddictionFunctionConfig config,
                            AntiAddictionUICallback uiCallback) {
        callback = uiCallback;
    }

    public static void startup(Activity activity, boolean fromLogin, String userId) {
        if (callback != null) {
            callback.onCallback(startupCode, new HashMap<>());
        }
    }

    public static void setStartupCode(int code) {
        startupCode = code;
    }
}
