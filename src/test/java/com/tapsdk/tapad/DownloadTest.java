/*
 * Tests ads that download an app. A banner's download_url names NAME.apk, but only game.apk is
 * served. Clicking the banner image starts a download that is shown as a notification. When the
 * download ends, the notification gets a content intent, and its RemoteViews show the result text
 * and the progress. A completed download is saved under files/tapad/<package>.apk and opens the
 * installer through a FileProvider URI. A failed one starts nothing, and tapping its notification
 * removes it.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AdServiceTest {
    private final ShadowNotificationManager manager = shadowOf(context.getSystemService(NotificationManager.class));
    private final ShadowApplication app = shadowOf((Application) context);

    /** Serves game.apk and an app-download banner of NAME.apk, and clicks its image. */
    private void clickBanner(String name, byte[] apk) throws Exception {
        // The name "none" points at a file that is not served, which makes the download fail.
        serve("[{\"space_id\":16160,\"type\":\"Banner\",\"title\":\"G\",\"package_name\":\"p." + name
                + "\",\"download_url\":\"BASE/media/" + name + ".apk\",\"images\":[\"BASE/media/i.png\"]}]");
        media("game.apk", apk);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapAdSdk.init(activity, new TapAdConfig.Builder().build());
        // A one-element array lets the anonymous listener store the loaded ad.
        TapBannerAd[] ad = new TapBannerAd[1];
        TapAdManager.get().createAdNative(activity).loadBannerAd(new AdRequest.Builder().withSpaceId(16160).build(),
                new TapAdNative.BannerAdListener() {
                    public void onError(int code, String message) {
                    }

                    public void onBannerAdLoad(TapBannerAd loaded) {
                        ad[0] = loaded;
                    }
                });
        await(() -> ad[0] != null);
        ad[0].getBannerView().findViewById(R.id.tapad_image).performClick();
    }

    private Notification posted() {
        List<Notification> all = manager.getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Awaits the download's end (its notification gets a content intent), delivers the result
     * broadcast and returns the notification's content, which must show the text.
     */
    private View ended(int text) throws Exception {
        // The content intent is what marks the end of the download. Idling afterwards delivers the
        // result broadcast before the views are read.
        await(() -> posted() != null && posted().contentIntent != null);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification's RemoteViews are inflated so that their text and progress can be read.
        View view = posted().contentView.apply(context, null);
        assertEquals(context.getString(text), ((TextView) view.findViewById(R.id.tv_content)).getText().toString());
        return view;
    }

    @Test
    public void clickDownloadsWithProgressAndOpensInstaller() throws Exception {
        byte[] apk = new byte[100_000];
        // A fixed seed makes the content repeatable, and 100,000 bytes must appear as both the
        // progress bar's maximum and its value.
        new Random(16).nextBytes(apk);
        clickBanner("game", apk);
        ProgressBar progress = ended(R.string.tapad_download_complete).findViewById(R.id.pb_progress);
        assertEquals(apk.length, progress.getMax());
        assertEquals(apk.length, progress.getProgress());
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named after the ad's package p.game, not after the URL.
        assertEquals("content://cn.biyike.xianjing.tapad.fileprovider/tapad_apk/p.game.apk", install.getDataString());
        assertArrayEquals(apk, Files.readAllBytes(new File(context.getFilesDir(), "tapad/p.game.apk").toPath()));
    }

    @Test
    public void missingApkShowsErrorAndTapCancels() throws Exception {
        clickBanner("none", new byte[1]);
        ended(R.string.tapad_download_error);
        assertNull(app.getNextStartedActivity());
        // Tapping the notification of a failed download cancels it, and the wait ends when no
        // notification is left.
        posted().contentIntent.send();
        await(() -> posted() == null);
    }
}
