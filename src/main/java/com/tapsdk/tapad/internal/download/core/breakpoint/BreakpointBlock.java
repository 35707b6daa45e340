/*
 * One block of a download, given by its start offset and length; DownloadTask uses a single block
 * from 0 covering the whole file.
 */
package com.tapsdk.tapad.internal.download.core.breakpoint;

/**
 * The byte range of a download that one fetch covers.
 */
public class BreakpointBlock {
    public final long startOffset;
    public final long contentLength;

    public BreakpointBlock(long startOffset, long contentLength) {
        this.startOffset = startOffset;
        this.contentLength = contentLength;
    }
}
