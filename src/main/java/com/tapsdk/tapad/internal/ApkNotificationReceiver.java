/*
 * Reacts to broadcasts carrying download outcome extras, either by launching the package installer
 * or by dismissing a notification.
 */
package com.tapsdk.tapad.internal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Handles DownloadNotification's broadcasts: a finished download (download_result 1) or a tap on
 * a finished download's notification (success 0) opens the system installer for filePath; a tap
 * on a failed one (success -1) cancels its notification.
 */
public class ApkNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String filePath = intent.getStringExtra("filePath");
        // Either extra alone selects install; here download_result defaults to 0 and success to
        // -1, so an intent with neither falls through to the next check.
        if (intent.getIntExtra("download_result", 0) == 1 || intent.getIntExtra("success", -1) == 0) {
            if (filePath != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The file is shared through the FileProvider authority
                // <package>.tapad.fileprovider, and getUriForFile throws if that provider is
                // missing or the path lies outside its configured roots.
                install.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".tapad.fileprovider",
                        new File(filePath)), "application/vnd.android.package-archive");
                // NEW_TASK is needed because a receiver's context is not an activity, and the read
                // grant lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        } else if (intent.getIntExtra("success", 0) == -1) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With no notifyId, notification 0 is cancelled.
            manager.cancel(intent.getIntExtra("notifyId", 0));
        }
    }
}
