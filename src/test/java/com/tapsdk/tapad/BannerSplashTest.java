/*
 * Loads banner and splash ads from served JSON. Space 14140 is a portrait banner with an image and
 * 14141 a landscape one (orientation 1). Space 15150 holds three splash ads, A, B and C, and only
 * A and C have images. load() waits until a Result holds either the ad or the error code and
 * returns it. The tests cover banner placement and dispose, banners loaded from the application
 * context, splash prefetching and one-time use, and the aspect-ratio layout's measuring.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tapsdk.tapad.data.AdStore;
import com.tapsdk.tapad.internal.AdType;
import com.tapsdk.tapad.internal.ui.views.FixedAspectRatioFrameLayout;
import com.tapsdk.tapad.internal.ui.views.banner.LandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.PortraitBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerSplashTest extends AdServiceTest {
    /**
     * Closes an ad object after adding its image list, which is why the ads that use it have no
     * closing brace of their own.
     */
    private static final String IMG = ",\"images\":[\"BASE/media/i.png\"]}";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout content = activity.findViewById(android.R.id.content);

    /** Receives a load's result: the ad, or the error code. */
    static class Result implements TapAdNative.BannerAdListener, TapAdNative.SplashAdListener {
        /**
         * Holds an Integer error code or the loaded ad; it is null until a callback arrives.
         */
        Object value;

        public void onError(int code, String message) {
            value = code;
        }

        public void onBannerAdLoad(TapBannerAd ad) {
            value = ad;
        }

        public void onSplashAdLoad(TapSplashAd ad) {
            value = ad;
        }
    }

    @Before
    public void setUp() throws Exception {
        TapAdSdk.init(context, new TapAdConfig.Builder().build());
        serve("[{\"space_id\":14140,\"type\":\"Banner\",\"title\":\"P\"" + IMG
                + ",{\"space_id\":14141,\"type\":\"Banner\",\"orientation\":1,\"title\":\"L\"}"
                + ",{\"space_id\":15150,\"type\":\"SplashAd\",\"title\":\"A\"" + IMG
                + ",{\"space_id\":15150,\"type\":\"SplashAd\",\"title\":\"B\"}"
                + ",{\"space_id\":15150,\"type\":\"SplashAd\",\"title\":\"C\"" + IMG + "]");
    }

    private static Object load(TapAdNative ads, long spaceId, boolean splash) throws InterruptedException {
        Result result = new Result();
        AdRequest request = new AdRequest.Builder().withSpaceId(spaceId).build();
        if (splash) {
            ads.loadSplashAd(request, result);
        } else {
            ads.loadBannerAd(request, result);
        }
        await(() -> result.value != null);
        return result.value;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerShowsAtTopOrBottomAndDisposeDetachesAll() throws Exception {
        TapAdNative ads = TapAdManager.get().createAdNative(activity);
        TapBannerAd banner = (TapBannerAd) load(ads, 14140, false);
        // Position 0 places the banner at the top and 1 at the bottom. The 20 is an offset in dp,
        // which becomes 40 px at xhdpi, a density of 2.
        banner.show(activity, 0, 20);
        banner.show(activity, 1, 0);
        FrameLayout.LayoutParams top = (FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
        FrameLayout.LayoutParams bottom = (FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams();
        assertTrue(content.getChildAt(0) instanceof PortraitBannerView);
        assertEquals(Gravity.TOP, top.gravity);
        assertEquals(40, top.topMargin);
        assertEquals(Gravity.BOTTOM, bottom.gravity);
        // One dispose removes every view the ad added, both the top and the bottom banners.
        banner.dispose();
        assertEquals(0, content.getChildCount());

        assertTrue(((TapBannerAd) load(ads, 14141, false)).getBannerView() instanceof LandscapeBannerView);
        TapBannerAd fromApp = (TapBannerAd) load(TapAdManager.get().createAdNative(context), 14140, false);
        // A banner loaded through the application context has no view until it is shown in an
        // activity.
        assertNull(fromApp.getBannerView());
        fromApp.show(activity, 1, 0);
        assertTrue(content.getChildAt(0) instanceof PortraitBannerView);
        // A space with no served ad reports error 9999.
        assertEquals(9999, load(ads, 14149, false));
    }

    @Test
    public void splashServesPrefetchedAdsWithImagesOnce() throws Exception {
        TapAdNative ads = TapAdManager.get().createAdNative(activity);
        AdRequest request = new AdRequest.Builder().withSpaceId(15150).build();
        // The first splash request for 15150 fails with 9999 but prefetches ads; the wait ends
        // when three track ids are cached.
        assertEquals(9999, load(ads, 15150, true));
        await(() -> new AdStore().getCachedTrackIds(request, null, AdType.SplashAd).size() == 3);

        List<String> events = new ArrayList<>();
        TapSplashAd first = (TapSplashAd) load(ads, 15150, true);
        first.setSplashInteractionListener(new TapSplashAd.AdInteractionListener() {
            public void onAdShow() {
                events.add("show");
            }

            public void onAdClick() {
            }

            public void onAdSkip() {
                events.add("skip");
            }
        });
        first.show(activity);
        // The first cached ad, A, is shown, and closing it reports show and then skip.
        assertEquals("A", ((TextView) content.getChildAt(0).findViewById(R.id.tapad_title)).getText());
        content.getChildAt(0).findViewById(R.id.tapad_close).performClick();
        assertEquals(List.of("show", "skip"), events);

        TapSplashAd second = (TapSplashAd) load(TapAdManager.get().createAdNative(context), 15150, true);
        second.show(activity);
        // A has been used and B has no image, so the next splash shows C. Each prefetched ad with
        // an image is shown only once.
        assertEquals("C", ((TextView) content.getChildAt(0).findViewById(R.id.tapad_title)).getText());
        second.dispose();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void aspectRatioFromXmlOrFourToThree() {
        ViewGroup banner = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.tapad_banner_portrait, null);
        // The ratio in the portrait banner layout gives a height of 100 for a width of 320.
        assertEquals(100, measure(banner.getChildAt(0), 320, 1000)[1]);
        View plain = new FixedAspectRatioFrameLayout(activity);
        // Without an XML ratio the layout uses 4:3, so a width of 400 gives 300. When at most 200
        // px of height are allowed, the width shrinks to 200 × 4 / 3 = 266, truncated.
        assertEquals(300, measure(plain, 400, 1000)[1]);
        assertEquals(266, measure(plain, 400, 200)[0]);
        plain.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // An unspecified height still follows the ratio: 300.
        assertEquals(300, plain.getMeasuredHeight());
    }

    private static int[] measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }
}
