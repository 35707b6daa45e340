// Stand-in for the Cocos engine's JS bridge: there is no game JS here, so a script is only logged
// under this class's name.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.d("CocosJavascriptJavaBridge", script);
    }
}
