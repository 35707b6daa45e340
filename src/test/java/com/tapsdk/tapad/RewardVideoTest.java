/*
 * Tests rewarded video through the game bridge TapAd and through the SDK API directly. Ads come
 * from single-quoted JSON built on AD, which each test completes. Recorder turns every callback
 * into a string so that whole sequences can be compared. screen() builds the stub activity from
 * the host's last started intent, and root() and video() reach its FrameLayout children: the video
 * at index 0 and the close button at index 1.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cocos.game.AppActivity;
import com.cocos.game.TapAd;
import com.tapsdk.tapad.internal.CallbackRegistry;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest extends AdServiceTest {
    /**
     * An unfinished object; each test appends the space_id and other keys and closes it.
     */
    private static final String AD = "{'type':'RewardedAd','video_url':'BASE/media/v.mp4',";

    @Test
    public void gameShowsVideoGrantsAwardAndLoadsNext() throws Exception {
        serve("[" + AD + "'space_id':1000443}]");
        media("v.mp4", new byte[8]);
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        TapAd.initAd(7);
        // The ad is not ready straight after init; it becomes ready once the load and caching
        // finish.
        assertFalse(TapAd.isAdReady());
        await(TapAd::isAdReady);
        TapAd.showAd();
        int callbackId = shadowOf(game).getNextStartedActivity().getIntExtra("c_id", 0);
        // A reward reported as not granted still uses up the ad and starts a new load, but no
        // award script is sent.
        CallbackRegistry.get(callbackId).onRewardVerify(false, 0, "video_reward", 0, "");
        assertFalse(TapAd.isAdReady());
        await(TapAd::isAdReady);
        assertFalse(logged("CocosJavascriptJavaBridge", "tapAd.getAward()"));
        TapAd.showAd();
        // Completion reports a granted reward, so the bridge sends tapAd.getAward() and loads the
        // next ad.
        video(screen(game, Stub_Standard_Portrait_Activity.class)).getOnCompletionListener().onCompletion(null);
        assertFalse(TapAd.isAdReady());
        await(() -> TapAd.isAdReady() && logged("CocosJavascriptJavaBridge", "tapAd.getAward()"));
        TapAd.showAd();
        video(screen(game, Stub_Standard_Portrait_Activity.class)).getOnErrorListener().onError(null, 1, 0);
        assertFalse(TapAd.isAdReady());
        // After a video error no new ad is ready, so showing again starts no screen and only logs
        // a message.
        TapAd.showAd();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(logged("TapAd", "showAd: 未获取到广告"));
    }

    @Test
    public void loadedAndCachedAdsShowScreenAndReportUntilDispose() throws Exception {
        // Orientation 1 opens the landscape stub activity.
        serve("[" + AD + "'space_id':2,'orientation':1}]");
        media("v.mp4", new byte[]{1, 2, 3});
        Recorder ad = load(native_(), 2);
        // One load reports both load and cached, which gives two ad objects for the same ad.
        assertEquals("[load, cached]", ad.events.toString());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.cached.setRewardAdInteractionListener(ad);
        ad.cached.showRewardVideoAd(host);
        Activity done = screen(host, Stub_Standard_Landscape_Activity.class);
        // The screen plays the cached local copy, whose bytes match the served media.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(video(done).getVideoPath())));
        video(done).getOnCompletionListener().onCompletion(null);
        // Closing after completion reports close without a skip; the error case below reports a
        // skip before the close.
        root(done).getChildAt(1).performClick();
        ad.loaded.setRewardAdInteractionListener(ad);
        ad.loaded.showRewardVideoAd(host);
        Activity failed = screen(host, Stub_Standard_Landscape_Activity.class);
        video(failed).getOnErrorListener().onError(null, 1, 0);
        root(failed).getChildAt(1).performClick();
        // The reward name "gem" comes from the request built by request().
        assertEquals("[load, cached, show, complete, reward true gem 0, close, show, video error, skip, close]",
                ad.events.toString());
        ad.cached.dispose();
        ad.loaded.dispose();
        ad.events.clear();
        // After dispose, callbacks from the screens that are still open produce no events, because
        // the listeners no longer receive them.
        video(done).getOnCompletionListener().onCompletion(null);
        video(failed).getOnErrorListener().onError(null, 1, 0);
        root(failed).getChildAt(1).performClick();
        assertEquals("[]", ad.events.toString());
    }

    @Test
    public void loadFailuresReportError9999() throws Exception {
        // Space 3 sets video_url_expires to 1, and space 4 points at a video that is not served.
        serve("[" + AD + "'space_id':3,'video_url_expires':1},"
                + "{'type':'RewardedAd','space_id':4,'video_url':'BASE/media/none.mp4'}]");
        TapAdNative tapAdNative = native_();
        // Spaces 2 and 5 have no ad in this test, and the first load also goes through an impl
        // built with null.
        assertEquals("[error 9999]", load(new TapAdNativeImpl(context, null), 2).events.toString());
        assertEquals("[error 9999]", load(tapAdNative, 5).events.toString());
        assertEquals("[error 9999]", load(tapAdNative, 3).events.toString());
        // Space 4 reports load first, then error 9999 when caching the video fails.
        assertEquals("[load, error 9999]", load(tapAdNative, 4).events.toString());
    }

    @Test
    public void disposeStopsPendingLoads() throws Exception {
        serve("[" + AD + "'space_id':2}]");
        media("v.mp4", new byte[8]);
        TapAdNative disposed = native_();
        Recorder first = new Recorder() {
            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                super.onRewardVideoAdLoad(ad);
                // Disposing inside the load callback means the first listener never hears cached.
                disposed.dispose();
            }
        };
        disposed.loadRewardVideoAd(request(2), first);
        await(() -> first.loaded != null);
        Recorder after = new Recorder();
        disposed.loadRewardVideoAd(request(2), after);
        // A load on a fresh native serves as a wait, giving the disposed native time to deliver
        // anything it still had pending.
        load(native_(), 2);
        assertEquals("[load]", first.events.toString());
        assertEquals("[]", after.events.toString());
    }

    private TapAdNative native_() {
        TapAdSdk.init(context, new TapAdConfig.Builder().build());
        return TapAdManager.get().createAdNative(context);
    }

    private static AdRequest request(long spaceId) {
        // Every request carries the reward name "gem"; withRewordName is the builder's spelling.
        return new AdRequest.Builder().withSpaceId(spaceId).withRewordName("gem").build();
    }

    private static Recorder load(TapAdNative tapAdNative, long spaceId) throws InterruptedException {
        Recorder recorder = new Recorder();
        tapAdNative.loadRewardVideoAd(request(spaceId), recorder);
        // Stops waiting at the first cached ad or at error 9999, whichever comes first.
        await(() -> recorder.cached != null || recorder.events.contains("error 9999"));
        return recorder;
    }

    private static Activity screen(Activity host, Class<? extends Activity> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ViewGroup root(Activity screen) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ShadowVideoView video(Activity screen) {
        return shadowOf((VideoView) root(screen).getChildAt(0));
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    static class Recorder implements TapAdNative.RewardVideoAdListener, TapRewardVideoAd.RewardAdInteractionListener {
        final List<String> events = new ArrayList<>();
        TapRewardVideoAd loaded;
        TapRewardVideoAd cached;

        public void onError(int code, String message) {
            events.add("error " + code);
        }

        public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
            events.add("load");
            loaded = ad;
        }

        public void onRewardVideoCached(TapRewardVideoAd ad) {
            events.add("cached");
            cached = ad;
        }

        public void onRewardVerify(boolean isAward, int amount, String name, int code, String message) {
            events.add("reward " + isAward + " " + name + " " + code);
        }

        public void onAdShow() { events.add("show"); }
        public void onAdClose() { events.add("close"); }
        public void onVideoComplete() { events.add("complete"); }
        public void onVideoError() { events.add("video error"); }
        public void onSkippedVideo() { events.add("skip"); }
    }
}
