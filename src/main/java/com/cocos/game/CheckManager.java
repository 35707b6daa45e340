/*
 * Holds the activity and an anti-addiction flag for a native code check. init must run before
 * realCheckCode, which stores the flag and passes the stored activity to the native checkCode;
 * setCheckCode only logs the value it receives.
 */
package com.cocos.game;

import android.util.Log;

public class CheckManager {

    private static CheckManager instance;
    public static CheckManager getInstance() {
        if (instance == null) {
            instance = new CheckManager();
        }
        return instance;
    }

    private AppActivity context = null;

    public void init(AppActivity context) {
        this.context = context;
    }
    //region checkCode
    private boolean antiAddiction;
    public void realCheckCode(boolean antiAddiction) {
        this.antiAddiction = antiAddiction;
        checkCode(context);
    }
    public native void checkCode(AppActivity context);
    public static native String getCheckCode(AppActivity context);
    public static void setCheckCode(String md5) {
        Log.d("CheckCode", "check code: " + md5);
    }
    public static void checkCodeFailed() {
    }
    //endregion
}
