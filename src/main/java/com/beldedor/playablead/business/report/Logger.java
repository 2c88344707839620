package com.beldedor.playablead.business.report;

/**
 * The playable module's log, written through the SDK's Logger. Detail lines show only in debug
 * mode (setDebug, or the server's log_mode 2).
 */
public class Logger {

    /**
     * Volatile: written on one thread and read by loggers on any thread.
     */
    private static volatile boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void log(String msg, boolean detail) {
        // Lines that are not detail lines always print.
        if (!detail || debug) {
            print(msg);
        }
    }

    public static void print(String msg) {
        com.up.ads.tool.Logger.info("[playable] " + msg);
    }
}
