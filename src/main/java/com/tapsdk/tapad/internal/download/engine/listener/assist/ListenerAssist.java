/*
 * Holds the callback types handed to download listeners; the only one has no methods.
 */
package com.tapsdk.tapad.internal.download.engine.listener.assist;

public class ListenerAssist {
    /**
     * Handed to a listener with a task's info.
     */
    public interface DownloadInfoCallback {
    }
}
