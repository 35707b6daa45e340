/*
 * Inflates a layout into itself and, in bind, fills the image and title from an ad's material and
 * wires three callbacks: show when the view is attached to a window, click on the image, and close
 * on the close control. The view removes itself from its parent before close runs. Subclasses only
 * choose the layout, and bind must run before the view is attached or the show callback is missed.
 */
package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.download.DownloadTask;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

/**
 * A banner or splash view: the ad's first image and its title, with a close or skip control. A
 * click on an app-download ad downloads its APK into the app's files, shown in a notification.
 */
public abstract class AdView extends RelativeLayout {
    /**
     * Runs on attach; when it is null, nothing runs.
     */
    private Runnable onShow;

    protected AdView(Context context, int layoutId) {
        super(context);
        inflate(context, layoutId, this);
    }

    protected void bind(AdInfo adInfo, Runnable onShow, Runnable onClick, Runnable onClose) {
        this.onShow = onShow;
        ImageView image = findViewById(R.id.tapad_image);
        // Only the first image is loaded; with no images the ImageView keeps its layout default.
        if (!adInfo.materialInfo.imageInfoList.isEmpty()) {
            // Glide gets the application context, so the load follows the application's lifecycle,
            // not an activity's.
            Glide.with(getContext().getApplicationContext()).load(adInfo.materialInfo.imageInfoList.get(0).imageUrl).into(image);
        }
        ((TextView) findViewById(R.id.tapad_title)).setText(adInfo.materialInfo.title);
        image.setOnClickListener(v -> {
            run(onClick);
            if (adInfo.materialInfo.downloadUrl != null) {
                DownloadNotification notification = new DownloadNotification(getContext(), adInfo);
                notification.initNotification();
                // The file is files/tapad/<packageName>.apk, and each further click on the same ad
                // starts another download to that path.
                File file = new File(new File(getContext().getFilesDir(), "tapad"), adInfo.materialInfo.packageName + ".apk");
                // The notification also serves as the DownloadListener, so it hears every stage of
                // the download.
                new DownloadTask(adInfo.materialInfo.downloadUrl, file).enqueue(notification);
            }
        });
        findViewById(R.id.tapad_close).setOnClickListener(v -> {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            run(onClose);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so attaching the view again reports show again.
        run(onShow);
    }

    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
