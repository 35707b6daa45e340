/*
 * Downloads an ad's video to cache/tapad/<trackId>.mp4 only when the returned Observable is
 * subscribed, then stores the absolute path in the video info and emits the same AdInfo. An ad
 * without material or video ends the Observable with an IOException.
 */
package com.tapsdk.tapad.data;

import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import io.reactivex.Observable;

/**
 * Downloads an ad's video into the app's cache and records the file in its video info.
 */
public class AdMaterialLoader {
    public Observable<AdInfo> loadMaterial(AdInfo adInfo) {
        return Observable.fromCallable(() -> {
            if (adInfo.materialInfo == null || adInfo.materialInfo.videoInfo == null) {
                throw new IOException("no video");
            }
            // Needs TapAdSdk.init to have run, since the cache folder comes from its stored
            // context.
            File dir = new File(TapAdSdk.getContext().getCacheDir(), "tapad");
            // The result of mkdirs is not checked; if the folder cannot be made, opening the file
            // throws and the Observable errors.
            dir.mkdirs();
            // The same trackId always maps to the same file, so a later download overwrites an
            // earlier one.
            File file = new File(dir, adInfo.trackId + ".mp4");
            try (InputStream in = new URL(adInfo.materialInfo.videoInfo.videoUrl).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            adInfo.materialInfo.videoInfo.localPath = file.getAbsolutePath();
            return adInfo;
        });
    }
}
