// Stand-in for the Cocos engine's CocosActivity (the engine is not part of this project): a plain
// Activity that loads the engine's native library, as the real one does.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
    static {
        System.loadLibrary("cocos");
    }
}
