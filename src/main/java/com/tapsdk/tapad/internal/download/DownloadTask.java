/*
 * Runs one HTTP GET on a new thread for each enqueue and streams the body into the task's file,
 * reporting every stage to a DownloadListener. The length from Content-Length goes into a
 * BreakpointInfo, which the read loop advances together with a DownloadTaskInfo byte count, and
 * getInfo exposes it to other threads. Any failure, including a reply other than 200 or an
 * exception thrown by a listener inside the try, skips the remaining stages and ends the task with
 * ERROR and that exception.
 */
package com.tapsdk.tapad.internal.download;

import com.tapsdk.tapad.internal.download.core.breakpoint.BreakpointBlock;
import com.tapsdk.tapad.internal.download.core.breakpoint.BreakpointInfo;
import com.tapsdk.tapad.internal.download.core.cause.EndCause;
import com.tapsdk.tapad.internal.download.engine.listener.DownloadListener;
import com.tapsdk.tapad.internal.download.engine.listener.assist.ListenerAssist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file on a worker thread. The listener hears, in order: start, connect,
 * info ready, fetch, progress after each read, and end with COMPLETED or ERROR.
 */
public class DownloadTask {
    private final String url;
    private final File file;
    /**
     * Null until the response is 200; volatile so that getInfo on another thread sees it once it
     * is set.
     */
    private volatile BreakpointInfo info;

    public DownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public BreakpointInfo getInfo() {
        return info;
    }

    public File getFile() {
        return file;
    }

    public void enqueue(DownloadListener listener) {
        // Each call starts a separate thread, so enqueueing the same task twice runs two downloads
        // into the same file.
        new Thread(() -> execute(listener), "tapad-download").start();
    }

    private void execute(DownloadListener listener) {
        listener.onTaskStart(this);
        DownloadTaskInfo taskInfo = new DownloadTaskInfo();
        EndCause cause = EndCause.COMPLETED;
        Exception realCause = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Block index is always 0 because the whole file is one block; the request properties
            // are passed as the last argument.
            listener.onConnectStart(this, 0, connection.getRequestProperties().size(), connection.getRequestProperties());
            int responseCode = connection.getResponseCode();
            listener.onConnectEnd(this, responseCode, connection.getHeaderFields());
            // Only 200 counts as success; any other code, even 206, ends the task with ERROR.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("response code " + responseCode);
            }
            // getContentLength gives -1 when the header is missing or too large for an int, so the
            // total can be -1 while bytes still arrive.
            info = new BreakpointInfo(connection.getContentLength());
            listener.onInfoReady(this, info, false, new ListenerAssist.DownloadInfoCallback() {
            });
            // The block starts at 0 and spans the full length, which is -1 when unknown.
            listener.onFetchStart(this, 0, new BreakpointBlock(0, info.getTotalLength()), taskInfo);
            // Parent folders are made first so FileOutputStream can create the file.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    // After reads of 8192 and 3000 bytes, onFetchProgress gets 3000 and onProgress
                    // gets the running total 11192.
                    info.increaseOffset(n);
                    taskInfo.increaseBytes(n);
                    listener.onFetchProgress(this, 0, n, taskInfo);
                    listener.onProgress(this, info.getTotalOffset(), taskInfo);
                }
            }
        } catch (Exception e) {
            cause = EndCause.ERROR;
            realCause = e;
        }
        // Called exactly once after success or failure, always on the worker thread.
        listener.onTaskEnd(this, cause, realCause, taskInfo);
    }
}
