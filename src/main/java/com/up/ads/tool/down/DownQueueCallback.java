/*
 * Hooks for the download queue: a network check and an end-of-download signal.
 */
package com.up.ads.tool.down;

interface DownQueueCallback {
    boolean isNetConnected();

    void onDownEnd();
}
