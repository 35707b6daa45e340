/*
 * The two ways a DownloadTask ends, passed to onTaskEnd with the exception in the ERROR case.
 */
package com.tapsdk.tapad.internal.download.core.cause;

public enum EndCause {
    COMPLETED, ERROR
}
