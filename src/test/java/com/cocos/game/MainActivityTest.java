package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import cn.biyike.xianjing.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstStartShowsDialogAndAgreeStartsGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dialog = activity.findViewById(R.id.dialog);
        assertEquals(View.GONE, dialog.getVisibility());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        activity.findViewById(R.id.confirm_btn).performClick();
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(AppActivity.class).setup();
    }
}
