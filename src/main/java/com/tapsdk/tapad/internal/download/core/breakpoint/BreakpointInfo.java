/*
 * Tracks the total length and the bytes written so far, with toString giving "offset/length", such
 * as "4096/-1" when the length is unknown.
 */
package com.tapsdk.tapad.internal.download.core.breakpoint;

/**
 * A download's length, -1 when the server does not give it, and how much of it is fetched.
 */
public class BreakpointInfo {
    private final long totalLength;
    private volatile long totalOffset;

    public BreakpointInfo(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getTotalOffset() {
        return totalOffset;
    }

    public void increaseOffset(long increase) {
        // Volatile gives readers the latest value, but += is not atomic, so only one thread may
        // increase it.
        totalOffset += increase;
    }

    @Override
    public String toString() {
        return totalOffset + "/" + totalLength;
    }
}
