/*
 * Tests the launch screen. The privacy dialog appears after a delay; agreeing stores
 * isPolicyAgreed and starts AppActivity without a transition; a later launch goes straight to the
 * game. On a small screen the dialog is scaled down, the policy link opens WebViewActivity on a
 * bundled asset, and declining exits the process. start() advances the main looper 900 ms and
 * checks that the dialog is still hidden, then advances 100 ms more, which pins the dialog's
 * appearance to between 900 and 1000 ms after setup.
 */
package com.cocos.game;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

import cn.biyike.xianjing.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(900, MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.dialog).getVisibility());
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        return activity;
    }

    @Test
    public void firstStartShowsDialogAndAgreeStartsGame() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog).getVisibility());
        // A nonzero transition is set first, so the enter resource of 0 read after the click shows
        // that the confirm button replaced it with no animation.
        activity.overridePendingTransition(1, 1);
        activity.findViewById(R.id.confirm_btn).performClick();
        assertTrue(activity.getPreferences(0).getBoolean("isPolicyAgreed", false));
        assertEquals(0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        Robolectric.buildActivity(AppActivity.class, game).setup();

        // The stored agreement carries over, so a second launch starts AppActivity directly.
        MainActivity next = start();
        assertEquals(AppActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smallScreenLinkOpensPolicyAndDeclineEndsProcess() throws Exception {
        RuntimeEnvironment.setQualifiers("w320dp-h640dp");
        MainActivity activity = start();
        // At 320dp wide the dialog is scaled to 288/325, about 0.886.
        assertEquals(288 / 325f, activity.findViewById(R.id.dialog).getScaleX(), 1e-6f);

        activity.findViewById(R.id.url_link).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView view = (WebView) shadowOf(page).getContentView();
        // Opening the loaded URL's path under assets proves the page points at a file bundled with
        // the app.
        page.getAssets().open(shadowOf(view).getLastLoadedUrl().replace("file:///android_asset/", "")).close();

        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission, including putting the previous manager back later,
        // but turns System.exit into a SecurityException carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.cancel_btn).performClick();
            // Reached only if the cancel button returns without exiting.
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The default is true, so this assertion shows that declining wrote false before the exit.
        assertFalse(activity.getPreferences(0).getBoolean("isPolicyAgreed", true));
    }
}
