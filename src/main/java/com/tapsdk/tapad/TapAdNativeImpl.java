/*
 * Entry point that loads banner, reward video and splash ads, each as an RxJava chain that fetches
 * AdInfo lists from an AdStore on the io scheduler and reports results to the caller's listener on
 * the Android main thread. Every chain's Disposable goes into one CompositeDisposable, so dispose
 * cancels all pending loads together. Reward videos are reported twice: once when chosen and again
 * after AdMaterialLoader finishes. Splash ads come only from the store's cache; each terminal
 * event of a splash load triggers a prefetch that refills that cache for the next call.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.data.AdMaterialLoader;
import com.tapsdk.tapad.data.AdStore;
import com.tapsdk.tapad.internal.AdType;
import com.tapsdk.tapad.internal.ui.views.banner.BannerView;
import com.tapsdk.tapad.internal.ui.views.banner.LandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.PortraitBannerView;
import com.tapsdk.tapad.internal.ui.views.splash.LandscapeSplashView;
import com.tapsdk.tapad.internal.ui.views.splash.PortraitSplashView;
import com.tapsdk.tapad.internal.ui.views.splash.SplashView;
import com.tapsdk.tapad.model.entities.AdInfo;

import com.bumptech.glide.Glide;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TapAdNativeImpl implements TapAdNative {
    /**
     * Weak, so a held Activity can still be collected; users of it must handle a null result.
     */
    WeakReference<Context> contextRef;
    public final TapAdConfig config;
    private final AdStore adStore = new AdStore();
    private final AdMaterialLoader materialLoader = new AdMaterialLoader();
    /**
     * Once disposed, a CompositeDisposable disposes anything added later at once, so loads started
     * after dispose are cancelled immediately.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private BroadcastReceiver receiver;

    public TapAdNativeImpl(Context context, TapAdConfig config) {
        this.contextRef = new WeakReference<>(context);
        this.config = config;
    }

    private void unregisterReceiver(Context context) {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Fills the splash cache in the background; both its result and any error are ignored, and
     * only its subscription is kept so dispose can stop it.
     */
    private void preloadSplash(AdRequest request) {
        Disposable disposable = adStore
                .prefetchAds(request, this.config, AdType.SplashAd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {

                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
        disposables.add(disposable);
    }

    @Override
    public void dispose() {
        // Cancels every load and prefetch still running, including their pending listener calls.
        disposables.dispose();
    }

    private boolean isValid(AdInfo adInfo) {
        return true;
    }

    /**
     * Returns false only when a video URL expiry is set and already passed; missing ad, material
     * or video info counts as not expired.
     */
    private boolean isNotExpired(AdInfo adInfo) {
        if (adInfo != null && adInfo.materialInfo != null) {
            if (adInfo.materialInfo.videoInfo != null) {
                // The value -1 means the URL never expires.
                if (adInfo.materialInfo.videoInfo.urlExpires != -1L) {
                    // The expiry is in seconds, so the clock is truncated to seconds: with
                    // urlExpires 1000, a clock of 1000999 ms gives 1000 and passes, while 1001000
                    // ms gives 1001 and fails.
                    return adInfo.materialInfo.videoInfo.urlExpires >= System.currentTimeMillis() / 1000;
                }
            }
        }

        return true;
    }

    /**
     * Expects a non-null ad and, when materialInfo is set, a non-null imageInfoList.
     */
    private boolean hasImages(AdInfo adInfo) {
        return adInfo.materialInfo != null && adInfo.materialInfo.imageInfoList.size() != 0;
    }

    @Override
    public void loadBannerAd(AdRequest request, BannerAdListener listener) {
        // Without a config no request is made; the error is reported synchronously on the caller's
        // thread.
        if (this.config == null) {
            listener.onError(9999, "not yet initialized");
            return;
        }

        // Requests banners off the main thread, keeps the first result, and builds the banner
        // wrapper on the main thread.
        Disposable disposable = adStore
                .requestAds(request, this.config, AdType.Banner)
                .subscribeOn(Schedulers.io())
                .map(new Function<List<AdInfo>, AdInfo>() {
                    @Override
                    public AdInfo apply(List<AdInfo> adInfos) throws Exception {
                        // An empty list becomes an error, so the listener gets onError instead of
                        // a null ad.
                        if (adInfos.size() > 0) {
                            return adInfos.get(0);
                        }

                        throw new RuntimeException("no result");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<AdInfo>() {
                            @Override
                            public void accept(AdInfo adInfo) throws Exception {
                                if (isValid(adInfo)) {
                                    // The wrapper captures adInfo, so every view it makes renders
                                    // the same ad.
                                    listener.onBannerAdLoad(new TapBannerAd() {
                                        // Collects every view this banner has built, so dispose
                                        // can detach all of them.
                                        List<View> views = new ArrayList<>();
                                        private BannerInteractionListener interactionListener;

                                        @Override
                                        public void dispose() {
                                            for (View view : views) {
                                                if (view.getParent() != null) {
                                                    ViewGroup parent = (ViewGroup) view.getParent();
                                                    parent.removeView(view);
                                                }
                                            }
                                        }

                                        @Override
                                        public View getBannerView() {
                                            // Uses the SDK's stored context; a new view is built
                                            // on every call.
                                            return getBannerView(contextRef.get());
                                        }

                                        // Returns null and tracks nothing when the context is
                                        // gone or is not an Activity.
                                        private View getBannerView(Context context) {
                                            BannerView layout = null;
                                            if (context instanceof Activity) {
                                                if (adInfo.orientation == 1) {
                                                    layout = new LandscapeBannerView((Activity) context);
                                                    // The interaction listener is read at render time,
                                                    // so it must be set before the view is built to
                                                    // receive events.
                                                    layout.render((Activity) context, adInfo, null, interactionListener);
                                                } else {
                                                    layout = new PortraitBannerView((Activity) context);
                                                    layout.render((Activity) context, adInfo, null, interactionListener);
                                                }
                                            }

                                            if (layout != null) {
                                                views.add(layout);
                                            }
                                            return layout;
                                        }

                                        @Override
                                        public void setBannerInteractionListener(BannerInteractionListener listener) {
                                            this.interactionListener = listener;
                                        }

                                        @Override
                                        public void show(Activity activity, int gravity, int offsetDp) {
                                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            int verticalGravity;
                                            // Converts dp to pixels: an offset of 8 dp at density
                                            // 2.75 gives 22 px.
                                            int offsetPx = Math.round(offsetDp * activity.getResources().getDisplayMetrics().density);
                                            // Gravity 0 pins the banner to the top with a top
                                            // margin; any other value pins it to the bottom with a
                                            // bottom margin.
                                            if (gravity == 0) {
                                                verticalGravity = Gravity.TOP;
                                                params.setMargins(0, offsetPx, 0, 0);
                                            } else {
                                                verticalGravity = Gravity.BOTTOM;
                                                params.setMargins(0, 0, 0, offsetPx);
                                            }
                                            params.gravity = verticalGravity;
                                            // Adds to the activity's content frame so the banner
                                            // overlays the existing layout.
                                            FrameLayout content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                                            content.addView(getBannerView(activity), params);
                                        }
                                    });
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Guards against a null throwable and reports code 9999 with its
                                // message.
                                listener.onError(9999, throwable != null ? throwable.getMessage() : "");
                            }
                        });
        disposables.add(disposable);
    }

    @Override
    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        if (this.config == null) {
            listener.onError(9999, "not yet initialized");
            return;
        }
        // The first map runs on io to pick a usable ad, the load report happens on the main
        // thread, the material download returns to io, and the cached report happens on the main
        // thread again. An error at any step skips the later reports and goes to onError.
        Disposable disposable = adStore
                .requestAds(request, this.config, AdType.RewardedAd)
                .map(
                        new Function<List<AdInfo>, AdInfo>() {
                            @Override
                            public AdInfo apply(List<AdInfo> adInfos) throws Exception {
                                if (adInfos.size() > 0) {
                                    AdInfo adInfo = adInfos.get(0);
                                    // Only the first ad is checked; if its video URL has expired
                                    // the load fails even when other ads were returned.
                                    if (isNotExpired(adInfo)) {
                                        return adInfo;
                                    } else {
                                        throw new RuntimeException("no result");
                                    }
                                } else {
                                    throw new RuntimeException("no result");
                                }
                            }
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new RewardLoadMapper(this, listener, request))
                .observeOn(Schedulers.io())
                .flatMap(
                        new Function<AdInfo, ObservableSource<AdInfo>>() {
                            @Override
                            public ObservableSource<AdInfo> apply(AdInfo adInfo) throws Exception {
                                // The cached report arrives only once this observable emits the
                                // ad.
                                return materialLoader.loadMaterial(adInfo);
                            }
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RewardCachedConsumer(this, listener, request),
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Every failure, including an empty or expired result, is reported
                                // with code 9999.
                                listener.onError(9999, throwable.getMessage());
                            }
                        });
        disposables.add(disposable);
    }

    @Override
    public void loadSplashAd(AdRequest request, SplashAdListener listener) {
        if (this.config == null) {
            listener.onError(9999, "not yet initialized");
            return;
        }

        // Splash ads are served from the store's cache, not fetched, so the first call can fail
        // until a prefetch has filled it.
        Disposable disposable = adStore
                .loadCachedAds(request, this.config, AdType.SplashAd)
                .map(
                        new Function<List<AdInfo>, AdInfo>() {
                            @Override
                            public AdInfo apply(List<AdInfo> adInfos) throws Exception {
                                // keep only ads with images whose track id is still available
                                List<AdInfo> collects = new ArrayList<>();
                                // Only ads whose trackId is still listed as cached qualify, along
                                // with having at least one image.
                                Set<String> availableTrackIds = new HashSet<>(adStore.getCachedTrackIds(request, config, AdType.SplashAd));
                                for (AdInfo adInfo : adInfos) {
                                    if (hasImages(adInfo) && availableTrackIds.contains(adInfo.trackId)) {
                                        collects.add(adInfo);
                                    }
                                }

                                if (collects.size() > 0) {
                                    AdInfo adInfo = collects.get(0);
                                    // Marking the chosen trackId as used keeps the same ad from
                                    // being shown by the next load.
                                    adStore.markTrackIdUsed(adInfo.trackId, request, config, AdType.SplashAd);
                                    return adInfo;
                                }

                                throw new RuntimeException("no result");
                            }
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<AdInfo, AdInfo>() {
                    @Override
                    public AdInfo apply(AdInfo adInfo) throws Exception {
                        // Runs on the main thread so Glide is called from there.
                        Context context = contextRef.get();
                        // When the context has been collected the image step is skipped and the
                        // ad is still returned.
                        if (context != null && adInfo != null) {
                            if (adInfo.materialInfo != null && adInfo.materialInfo.imageInfoList.size() > 0) {
                                // Warms the image cache with the first image only; the application
                                // context keeps the request from being tied to an Activity.
                                Glide
                                        .with(context.getApplicationContext())
                                        .load(adInfo.materialInfo.imageInfoList.get(0).imageUrl)
                                        .preload();
                            }
                        }

                        return adInfo;
                    }
                })
                .subscribe(
                        new Consumer<AdInfo>() {
                            @Override
                            public void accept(AdInfo adInfo) throws Exception {
                                // The wrapper builds one splash view lazily and reuses it until
                                // dispose.
                                listener.onSplashAdLoad(new TapSplashAd() {
                                    private AdInteractionListener interactionListener;
                                    private View splashView;

                                    @Override
                                    public void dispose() {
                                        if (splashView != null) {
                                            if (splashView.getParent() != null) {
                                                ViewGroup parent = (ViewGroup) splashView.getParent();
                                                parent.removeView(splashView);
                                            }
                                        }
                                        splashView = null;
                                        this.interactionListener = null;
                                    }

                                    @Override
                                    public long getExpirationTimestamp() {
                                        return adInfo.expireTime;
                                    }

                                    @Override
                                    public View getSplashView(Activity activity) {
                                        // Later calls return the existing view even when passed a
                                        // different activity.
                                        if (splashView != null) {
                                            return splashView;
                                        }

                                        SplashView layout;
                                        if (adInfo.orientation == 1) {
                                            layout = new LandscapeSplashView(activity);
                                            // The listener is bound when the view is built, so it
                                            // must be set before getSplashView or show.
                                            layout.config(adInfo, interactionListener);
                                        } else {
                                            layout = new PortraitSplashView(activity);
                                            layout.config(adInfo, interactionListener);
                                        }
                                        splashView = layout;
                                        return layout;
                                    }

                                    @Override
                                    public void setSplashInteractionListener(AdInteractionListener listener) {
                                        this.interactionListener = listener;
                                    }

                                    @Override
                                    public void show(Activity activity) {
                                        View splashView = getSplashView(activity);
                                        FrameLayout content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                                        // Adds the view over the activity's content frame at full
                                        // size.
                                        content.addView(splashView);
                                    }
                                });
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // After reporting the failure, a prefetch is started so a later
                                // load can find a cached ad.
                                listener.onError(9999, throwable.getMessage());
                                preloadSplash(request);
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                // Runs when the stream completes, refilling the cache after the ad
                                // was marked used.
                                preloadSplash(request);
                            }
                        });
        // Tracked so dispose can cancel this load and the callbacks it would make.
        disposables.add(disposable);
    }
}
