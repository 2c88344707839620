/*
 * Routes every SDK log call through one tag and one on/off switch. The short and alias methods
 * only forward to debug, info, warn or error, so the gating lives in those four. Each message goes
 * through String.valueOf, so a null message prints as "null" rather than throwing. The two fields
 * are volatile, so a change made on one thread is seen by logging on the SDK's other threads.
 */
package com.up.ads.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log over android.util.Log. Errors are always written; debug, info and warn only while
 * logging is enabled (a debuggable app, or the online config's log_level).
 */
public class Logger {

    private static volatile String sTag = "UPAds";

    /**
     * Starts false, so only errors are written until attach or setEnabled turns logging on.
     */
    private static volatile boolean sEnabled = false;

    public static void setTag(String tag) {
        // A null or empty tag is ignored and the previous tag stays.
        if (tag != null && tag.length() > 0) {
            sTag = tag;
        }
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * Turns logging on for a debuggable app until the online config decides.
     */
    public static void attach(Context context) {
        // attach can only turn logging on; for a non-debuggable app it leaves the flag as it is,
        // so it never undoes an earlier setEnabled(true).
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            sEnabled = true;
        }
    }

    public static void debug(String msg) {
        if (sEnabled) {
            Log.d(sTag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (sEnabled) {
            Log.i(sTag, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        if (sEnabled) {
            Log.w(sTag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        // The one-argument form passes a null Throwable, so only the message is written.
        error(msg, null);
    }

    public static void error(String msg, Throwable tr) {
        Log.e(sTag, String.valueOf(msg), tr);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void log(String msg) {
        info(msg);
    }

    public static void notice(String msg) {
        info(msg);
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void e(String msg, Throwable tr) {
        error(msg, tr);
    }

    public static void errorWithCause(String msg, Throwable tr) {
        error(msg, tr);
    }

    public static void exception(String msg, Throwable tr) {
        error(msg, tr);
    }

    public static void alert(String msg) {
        error(msg);
    }
}
