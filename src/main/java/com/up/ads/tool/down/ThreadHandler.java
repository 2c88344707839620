package com.up.ads.tool.down;

import com.up.ads.tool.Helper;

/**
 * Runs a download's setup and its piece threads off the caller's thread.
 */
class ThreadHandler {
    void post(Runnable r) {
        // The pool threads are daemons, so a running download never keeps the JVM alive.
        Helper.runInWorkThreadPool(r);
    }
}
