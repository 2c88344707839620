/*
 * Piece threads report through these: bytes written per piece and each piece's end.
 */
package com.up.ads.tool.down;

interface IDownListener {
    boolean isNetConnected();

    void onThreadDownByte(long bytes, int pieceIndex);

    void onThreadDownFinish(boolean completed, Exception ex, int code, DownPiece piece, long totalLen);
}
