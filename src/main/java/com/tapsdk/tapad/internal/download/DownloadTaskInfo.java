/*
 * Counts fetched bytes and turns them into a speed since construction, formatted for display.
 */
package com.tapsdk.tapad.internal.download;

import java.util.Locale;

/**
 * The bytes a task has fetched so far and the speed since it started fetching.
 */
public class DownloadTaskInfo {
    private final long startTime = System.currentTimeMillis();
    private volatile long bytes;

    void increaseBytes(long increase) {
        bytes += increase;
    }

    public long getBytesPerSecond() {
        // Elapsed time is at least 1 ms, so 5000 bytes after 2000 ms give 2500 B/s.
        return bytes * 1000 / Math.max(System.currentTimeMillis() - startTime, 1);
    }

    public String getSpeedText() {
        long speed = getBytesPerSecond();
        if (speed < 1024) {
            return speed + " B/s";
        }
        if (speed < 1024 * 1024) {
            // 2500 B/s shows as "2.4 KB/s"; the US locale keeps the decimal mark a dot.
            return String.format(Locale.US, "%.1f KB/s", speed / 1024f);
        }
        return String.format(Locale.US, "%.1f MB/s", speed / 1024f / 1024f);
    }
}
