/*
 * Declares every callback a DownloadTask makes; none has a default, so subclasses implement them
 * all. All of them arrive on the task's worker thread, so a subclass that touches views must post
 * that work to the main thread.
 */
package com.tapsdk.tapad.internal.download.engine.listener;

import com.tapsdk.tapad.internal.download.DownloadTask;
import com.tapsdk.tapad.internal.download.DownloadTaskInfo;
import com.tapsdk.tapad.internal.download.core.breakpoint.BreakpointBlock;
import com.tapsdk.tapad.internal.download.core.breakpoint.BreakpointInfo;
import com.tapsdk.tapad.internal.download.core.cause.EndCause;
import com.tapsdk.tapad.internal.download.engine.listener.assist.ListenerAssist;

import java.util.List;
import java.util.Map;

/**
 * What a DownloadTask reports, on its worker thread.
 */
public abstract class DownloadListener {
    public abstract void onTaskStart(DownloadTask task);

    /**
     * DownloadTask passes block index 0, the number of request properties, and the request
     * property map itself as the last argument.
     */
    public abstract void onConnectStart(DownloadTask task, int blockIndex, int requestHeaderFields,
                                        Map<String, List<String>> responseHeaderFields);

    public abstract void onConnectEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields);

    /**
     * DownloadTask passes fromBreakpoint as false and a callback with no methods.
     */
    public abstract void onInfoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint,
                                     ListenerAssist.DownloadInfoCallback callback);

    public abstract void onFetchStart(DownloadTask task, int blockIndex, BreakpointBlock breakpointBlock, DownloadTaskInfo downloadTaskInfo);

    /**
     * increaseBytes is the size of the last read, not a running total.
     */
    public abstract void onFetchProgress(DownloadTask task, int blockIndex, long increaseBytes, DownloadTaskInfo downloadTaskInfo);

    /**
     * currentOffset is the running total of bytes written.
     */
    public abstract void onProgress(DownloadTask task, long currentOffset, DownloadTaskInfo taskInfo);

    /**
     * realCause is null when cause is COMPLETED.
     */
    public abstract void onTaskEnd(DownloadTask task, EndCause cause, Exception realCause, DownloadTaskInfo taskInfo);
}
