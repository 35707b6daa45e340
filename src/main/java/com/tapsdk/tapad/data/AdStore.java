/*
 * Fetches ad lists from the ad service as Observables that do their work only when subscribed, and
 * keeps a static cache of prefetched ads keyed by space id and ad type. prefetchAds appends a
 * fetch's result to that cache, loadCachedAds returns a copy of it without touching the network,
 * and getCachedTrackIds filters it against the ids given to markTrackIdUsed. All access to the
 * cache and to the used-id set is synchronized on the cache map, so loads on different threads do
 * not interleave.
 */
package com.tapsdk.tapad.data;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.internal.AdType;
import com.tapsdk.tapad.model.entities.AdInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import io.reactivex.Observable;

/**
 * Asks the ad service, at the address of the tapad_server_url setting, for ads and keeps prefetched
 * ones for later loads. The cache is shared by every store, so it outlives one loader.
 */
public class AdStore {
    /**
     * Maps keys such as "1001/Banner" to ads in the order they were prefetched; a list is created
     * on first lookup and nothing in this class removes entries.
     */
    private static final Map<String, List<AdInfo>> cache = new HashMap<>();
    /**
     * One set for every space and type, so marking an id used hides it from every key's list of
     * unused ids.
     */
    private static final Set<String> usedTrackIds = new HashSet<>();

    public Observable<List<AdInfo>> requestAds(AdRequest request, TapAdConfig config, AdType type) {
        // An I/O or JSON error in fetch ends the Observable with that exception.
        return Observable.fromCallable(() -> fetch(request, type));
    }

    /**
     * Adds the served ads to the cache, after those cached earlier.
     */
    public Observable<Boolean> prefetchAds(AdRequest request, TapAdConfig config, AdType type) {
        return requestAds(request, config, type).map(adInfos -> {
            synchronized (cache) {
                cached(request, type).addAll(adInfos);
            }
            return true;
        });
    }

    /**
     * The cached ads, with no request; the Observable completes after them.
     */
    public Observable<List<AdInfo>> loadCachedAds(AdRequest request, TapAdConfig config, AdType type) {
        return Observable.fromCallable(() -> {
            synchronized (cache) {
                // Returns a copy, so the caller can iterate while other threads prefetch into the
                // cached list.
                return new ArrayList<>(cached(request, type));
            }
        });
    }

    /**
     * The track ids of the cached ads that no load has used yet.
     */
    public List<String> getCachedTrackIds(AdRequest request, TapAdConfig config, AdType type) {
        // Order follows the cache; only used ids are filtered out, so an id cached twice appears
        // twice.
        List<String> trackIds = new ArrayList<>();
        synchronized (cache) {
            for (AdInfo adInfo : cached(request, type)) {
                if (!usedTrackIds.contains(adInfo.trackId)) {
                    trackIds.add(adInfo.trackId);
                }
            }
        }
        return trackIds;
    }

    public void markTrackIdUsed(String trackId, AdRequest request, TapAdConfig config, AdType type) {
        synchronized (cache) {
            usedTrackIds.add(trackId);
        }
    }

    /**
     * Callers must hold the cache lock, since this may insert a new list into the HashMap.
     */
    private static List<AdInfo> cached(AdRequest request, AdType type) {
        String key = request.spaceId + "/" + type.name();
        List<AdInfo> adInfos = cache.get(key);
        if (adInfos == null) {
            adInfos = new ArrayList<>();
            cache.put(key, adInfos);
        }
        return adInfos;
    }

    private static List<AdInfo> fetch(AdRequest request, AdType type) throws Exception {
        // The base address comes from the tapad_server_url string resource; a banner request for
        // space 1001 asks for <base>/ads?space_id=1001&type=Banner.
        URL url = new URL(TapAdSdk.getContext().getString(R.string.tapad_server_url)
                + "/ads?space_id=" + request.spaceId + "&type=" + type.name());
        JSONArray array;
        try (InputStream in = url.openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token, which must be a
            // JSON array of ad objects; an empty body makes next throw.
            array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        List<AdInfo> adInfos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            adInfos.add(parse(array.getJSONObject(i)));
        }
        return adInfos;
    }

    /**
     * Missing fields become 0, an empty string, or null for icon_url and download_url; video info
     * exists only when video_url is present, with urlExpires -1 when video_url_expires is absent.
     */
    private static AdInfo parse(JSONObject json) {
        AdInfo adInfo = new AdInfo();
        adInfo.orientation = json.optInt("orientation");
        adInfo.trackId = json.optString("track_id");
        adInfo.expireTime = json.optLong("expire_time");
        AdInfo.MaterialInfo material = new AdInfo.MaterialInfo();
        material.title = json.optString("title");
        material.packageName = json.optString("package_name");
        material.iconUrl = json.optString("icon_url", null);
        material.downloadUrl = json.optString("download_url", null);
        if (json.has("video_url")) {
            material.videoInfo = new AdInfo.VideoInfo();
            material.videoInfo.videoUrl = json.optString("video_url");
            material.videoInfo.urlExpires = json.optLong("video_url_expires", -1L);
        }
        JSONArray images = json.optJSONArray("images");
        // A missing images array leaves imageInfoList empty.
        for (int i = 0; images != null && i < images.length(); i++) {
            AdInfo.ImageInfo image = new AdInfo.ImageInfo();
            image.imageUrl = images.optString(i);
            material.imageInfoList.add(image);
        }
        adInfo.materialInfo = material;
        return adInfo;
    }
}
