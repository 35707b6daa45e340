/*
 * Shows and updates a status-bar notification for one ad's APK download, driven by the download
 * engine's callbacks. initNotification must run first, because it creates the NotificationManager,
 * the builder and, when custom views are used, the RemoteViews that every callback writes into.
 * onTaskStart posts the notification under a fresh id and loads the ad icon in the background.
 * onInfoReady and onProgress update the bar and texts, and onTaskEnd broadcasts the result to
 * ApkNotificationReceiver and attaches a tap action. A static map shared by all instances keeps
 * one notification per package name by cancelling the older one when the same package starts
 * again.
 */
package com.tapsdk.tapad.internal.ui.views;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.ApkNotificationReceiver;
import com.tapsdk.tapad.internal.download.core.breakpoint.BreakpointBlock;
import com.tapsdk.tapad.internal.download.core.breakpoint.BreakpointInfo;
import com.tapsdk.tapad.internal.download.core.cause.EndCause;
import com.tapsdk.tapad.internal.download.DownloadTask;
import com.tapsdk.tapad.internal.download.DownloadTaskInfo;
import com.tapsdk.tapad.internal.download.engine.listener.DownloadListener;
import com.tapsdk.tapad.internal.download.engine.listener.assist.ListenerAssist.DownloadInfoCallback;
import com.tapsdk.tapad.internal.utils.AppIconUtils;
import com.tapsdk.tapad.internal.utils.DeviceUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadNotification extends DownloadListener {
    /**
     * Channel id used both when creating the channel on API 26+ and when building every
     * notification.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "TapAdNotificationChannelID";
    private final boolean useRemoteViews;
    private final Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private RemoteViews remoteViews;

    /**
     * Set by onTaskStart; onProgress and onTaskEnd check it and post the initial notification
     * themselves if the start callback has not run.
     */
    private volatile boolean started = false;
    private final AdInfo adInfo;
    /**
     * Byte counts are divided by this before the cast to int for the progress bar; it stays 1
     * unless onInfoReady sees a total above Integer.MAX_VALUE.
     */
    private int progressDivisor = 1;
    /**
     * Notification id of this download; it is 0 until onTaskStart assigns one, which
     * showErrorState relies on.
     */
    private int taskId = 0;

    /**
     * Shared by all instances, this maps a package name to the id of its latest notification so a
     * new download of the same app can cancel the previous one.
     */
    private final static ConcurrentHashMap<String, Integer> taskIdsByPackage = new ConcurrentHashMap<>();
    /**
     * Incremented before each use, so issued ids begin at 1.
     */
    private final static AtomicInteger taskIdCounter = new AtomicInteger(0);

    public DownloadNotification(Context context, @NonNull AdInfo adInfo) {
        // Keeps the application context rather than the caller's, so the listener does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
        this.adInfo = adInfo;
        useRemoteViews = checkRemoteViewSupport();
    }

    // Whether the custom RemoteViews layout is used instead of the standard progress template
    private boolean checkRemoteViewSupport() {
        // Custom views are turned off on API 27 only for devices DeviceUtils flags as limited
        // there, and on any device it marks as unsupported.
        if (DeviceUtils.isCustomViewLimitedOnApi27()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                return false;
            }
        }
        if (DeviceUtils.isCustomViewUnsupported()) {
            return false;
        }
        return true;
    }

    @Override
    public void onTaskStart(@NonNull DownloadTask task) {
        started = true;

        int iconId = AppIconUtils.getAppIconResId(context);

        // A non-positive id means no usable app icon was found, so the bundled placeholder is
        // used.
        if (iconId <= 0) {
            iconId = R.drawable.tapad_temp_icon;
        }

        // The standard template starts as an ongoing, indeterminate bar until real lengths arrive.
        if (!useRemoteViews) {
            builder
                    .setOngoing(true)
                    .setProgress(0, 0, true);
        }
        builder
                .setSmallIcon(iconId)
                .setAutoCancel(false)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());

        // Removes any notification still showing from an earlier download of the same package
        // before the new id is registered.
        Integer oldTaskId = taskIdsByPackage.get(adInfo.materialInfo.packageName);

        if (oldTaskId != null) {
            TapADLogger.d("NotificationActivity find ad oldTaskId = " + oldTaskId);
            notificationManager.cancel(oldTaskId);
            taskIdsByPackage.remove(adInfo.materialInfo.packageName);
        }

        // A new id is taken even when the package had one, so each download gets its own
        // notification.
        taskId = taskIdCounter.addAndGet(1);
        taskIdsByPackage.put(adInfo.materialInfo.packageName, taskId);

        TapADLogger.d("NotificationActivity taskStart id = " + taskId + " apk = " + adInfo.materialInfo.packageName);

        Notification notice = builder.build();
        // The assignment replaces the flags the builder derived, leaving only FLAG_NO_CLEAR, so
        // the notification cannot be swiped away.
        notice.flags = Notification.FLAG_NO_CLEAR;

        notificationManager.notify(taskId, notice);

        // Downloads and decodes the ad icon on an IO thread; if that fails or the stream does not
        // decode, nothing is emitted and the notification keeps only its small icon.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                try {
                    URL url = new URL(adInfo.materialInfo.iconUrl);
                    try (InputStream in = url.openStream()) {
                        Bitmap bmp = BitmapFactory.decodeStream(in);
                        if (bmp != null) {
                            emitter.onNext(bmp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TapADLogger.d("load notification game icon fail " + e.getMessage());
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // Back on the main thread, the same builder is reposted under taskId so
                        // the icon appears in the existing notification.
                        if (bitmap != null) {
                            builder.setLargeIcon(bitmap);
                            notificationManager.notify(taskId , builder.build());
                        }
                    }
                });
    }

    /**
     * Connection and per-block fetch events leave the notification unchanged.
     */
    @Override
    public void onConnectStart(@NonNull DownloadTask task,
                               int blockIndex,
                               int requestHeaderFields,
                               @NonNull Map<String, List<String>> responseHeaderFields) {
    }

    @Override
    public void onFetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes, @NonNull DownloadTaskInfo downloadTaskInfo) {
    }

    @Override
    public void onFetchStart(@NonNull DownloadTask task, int blockIndex, BreakpointBlock breakpointBlock, @NonNull DownloadTaskInfo downloadTaskInfo) {
    }

    @Override
    public void onConnectEnd(@NonNull DownloadTask task,
                             int responseCode,
                             @NonNull Map<String, List<String>> responseHeaderFields) {
    }

    @Override
    public void onProgress(@NonNull DownloadTask task, long currentOffset, @NonNull DownloadTaskInfo taskInfo) {
        TapADLogger.d("NotificationActivity  progress " + currentOffset + " id = " + taskId);

        // Posts the initial notification if onTaskStart has not run yet.
        if (!started) {
            onTaskStart(task);
        }

        long total;
        if (task.getInfo() == null) {
            total = 1;
        } else {
            total = task.getInfo().getTotalLength();
        }

        long speed = taskInfo.getBytesPerSecond();

        // Remaining bytes divided by speed, with speed floored at 1 so a zero speed cannot divide
        // by zero; a total of 10,000,000 with 4,000,000 done at 500,000 bytes per second gives 12.
        int leftSeconds = (int) ((total - currentOffset) / Math.max(speed, 1));

        String title = context.getString(R.string.tapad_downloading) + " " + adInfo.materialInfo.title;

        if (useRemoteViews) {
            remoteViews.setTextViewText(R.id.tv_title, title);
            // Integer percentage, e.g. 4,000,000 * 100 / 10,000,000 = 40.
            remoteViews.setTextViewText(R.id.tv_sub_title, currentOffset * 100 / total + "%");

            // Both values are divided by the same progressDivisor, so their ratio, and therefore
            // the bar, stays correct after scaling.
            remoteViews.setProgressBar(R.id.pb_progress,
                    (int) (total / progressDivisor),
                    (int) (currentOffset / progressDivisor), false);

            remoteViews.setTextViewText(R.id.tv_content, taskInfo.getSpeedText());
            remoteViews.setTextViewText(R.id.tv_sub_content, context.getString(R.string.tapad_download_last_duration) + " " + leftSeconds + context.getString(R.string.tapad_str_seconds));

        } else {
            builder.setContentTitle(title);

            builder.setProgress((int) (total / progressDivisor),
                    (int) (currentOffset / progressDivisor), false);

            builder.setContentInfo(currentOffset * 100 / total + "%");
            builder.setContentText(context.getString(R.string.tapad_download_last_duration) + " " + leftSeconds + context.getString(R.string.tapad_str_seconds));
        }

        // Rebuilt and reposted on every progress event; setOnlyAlertOnce from initNotification
        // keeps the repeats silent.
        Notification notice = builder.build();
        notice.flags = Notification.FLAG_NO_CLEAR;

        notificationManager.notify(taskId, notice);
    }

    @Override
    public void onInfoReady(@NonNull DownloadTask task,
                            @NonNull BreakpointInfo info,
                            boolean fromBreakpoint,
                            @NonNull DownloadInfoCallback callback) {
        TapADLogger.d("NotificationActivity infoReady " + info + " id = " + taskId);

        // Scale lengths beyond the int range down so progress values fit into int
        if (info.getTotalLength() > Integer.MAX_VALUE) {
            // E.g. for 5,000,000,000 bytes, 5,000,000,000 / 2,147,483,647 = 2, plus 1 gives 3, and
            // 5,000,000,000 / 3 = 1,666,666,666 fits in an int.
            progressDivisor = (int) (info.getTotalLength() / Integer.MAX_VALUE) + 1;
        }

        // The bar is placed at the already downloaded offset but stays indeterminate here.
        if (!useRemoteViews) {
            builder.setProgress((int) (info.getTotalLength() / progressDivisor),
                    (int) (info.getTotalOffset() / progressDivisor), true);
        } else {
            remoteViews.setProgressBar(R.id.pb_progress,
                    (int) (info.getTotalLength() / progressDivisor),
                    (int) (info.getTotalOffset() / progressDivisor), true);
        }
        notificationManager.notify(taskId, builder.build());
    }

    @Override
    public void onTaskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                          @NonNull DownloadTaskInfo taskInfo) {
        if (!started) {
            onTaskStart(task);
        }

        // The result broadcast is sent right away: download_result is 1 only for COMPLETED, and
        // reason holds the exception message only for other causes that have a real cause,
        // otherwise an empty string.
        Intent intent = new Intent(context, ApkNotificationReceiver.class);
        intent.putExtra("ad", adInfo);
        intent.putExtra("download_result", cause == EndCause.COMPLETED ? 1 : 0);
        intent.putExtra("reason", cause != EndCause.COMPLETED && realCause != null ? realCause.getMessage() : "");
        if (task.getFile() != null) {
            intent.putExtra("filePath", task.getFile().getAbsolutePath());
        }
        context.sendBroadcast(intent);

        TapADLogger.d("NotificationActivity taskEnd " + cause + " id = " + taskId);


        builder.setOngoing(false).setAutoCancel(true);

        if (useRemoteViews) {

            remoteViews.setTextViewText(R.id.tv_title, adInfo.materialInfo.title);
            remoteViews.setTextViewText(R.id.tv_sub_title, "");
            remoteViews.setTextViewText(R.id.tv_content, context.getString(cause == EndCause.COMPLETED ? R.string.tapad_download_complete : R.string.tapad_download_error));

            remoteViews.setTextViewText(R.id.tv_sub_content, "");
            // Hides the bar once the download ends, whether it succeeded or not.
            remoteViews.setViewVisibility(R.id.pb_progress, View.GONE);
        } else {
            builder.setContentTitle(adInfo.materialInfo.title);
            builder.setProgress(0, 0, false);
            builder.setContentText(context.getString(cause == EndCause.COMPLETED ? R.string.tapad_download_complete : R.string.tapad_download_error));
        }

        // A separate intent, delivered only when the user taps the notification; success is 0 on
        // completion and -1 otherwise, and notifyId tells the receiver which notification it came
        // from.
        Intent clickIntent = new Intent(context, ApkNotificationReceiver.class);
        clickIntent.putExtra("ad", adInfo);
        clickIntent.putExtra("notifyId", taskId);

        if (task.getFile() != null) {
            clickIntent.putExtra("filePath", task.getFile().getAbsolutePath());
        }

        clickIntent.putExtra("success", cause == EndCause.COMPLETED ? 0 : -1);

        // Using taskId as the request code keeps each notification's PendingIntent distinct, and
        // FLAG_UPDATE_CURRENT replaces the extras of a matching one; FLAG_IMMUTABLE is added from
        // API 23, where it exists.
        PendingIntent clickPending = PendingIntent.getBroadcast(context, taskId, clickIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(clickPending);

        Notification notice = builder.build();
        notice.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(taskId, notice);
    }


    /**
     * Must be called before any callback, since it creates the fields they all use; synchronized,
     * so calls on one instance run one at a time.
     */
    public synchronized void initNotification() {

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's sound is cleared, so notifications on this channel post without sound
            // on API 26+.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "TapAdNotification", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }

        builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

        builder.setDefaults(Notification.DEFAULT_LIGHTS).setOnlyAlertOnce(true).setPriority(NotificationCompat.PRIORITY_HIGH);
        if (!useRemoteViews) {
            builder.setOngoing(true);
        } else {
            // DecoratedCustomViewStyle keeps the system header around the custom RemoteViews
            // layout.
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            remoteViews = new RemoteViews(context.getPackageName(), R.layout.tapad_notification_content);
            builder.setCustomContentView(remoteViews);
        }
    }


    public void showErrorState(boolean isError) {

        // Acts only after onTaskStart has assigned an id, since issued ids start at 1.
        if (isError && taskId > 0) {
            if (!useRemoteViews) {
                builder.setContentText(context.getString(R.string.tapad_download_error));
                builder.setProgress(0, 0, false);
            } else {
                remoteViews.setViewVisibility(R.id.pb_progress, View.GONE);
                remoteViews.setTextViewText(R.id.tv_content, context.getString(R.string.tapad_download_error));
            }
            notificationManager.notify(taskId, builder.build());
        }
    }
}
