/*
 * Starts the game screen and, after the engine's own setup in super.onCreate has run, hands this
 * activity to each helper whose static calls need it.
 */
package com.cocos.game;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;

/**
 * The game screen. The statics the game calls need this activity, so each helper is given it here.
 */
public class AppActivity extends CocosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckManager.getInstance().init(this);
        GeneralLogin.init(this);
        TapAd.init(this);
        TapAntiAddiction.init(this);
    }
}
