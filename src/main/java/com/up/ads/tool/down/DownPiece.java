package com.up.ads.tool.down;

/**
 * One byte range of a download, start to end inclusive. start moves forward as bytes arrive, so it
 * is always the next byte to fetch.
 */
class DownPiece {
    /**
     * A start past end means the piece is done. For example, 0..99 has start 100 after 100 bytes.
     */
    long start;
    long end;
    int index;

    DownPiece(long start, long end, int index) {
        this.start = start;
        this.end = end;
        this.index = index;
    }
}
