package com.up.ads.analysis.util;

import android.util.Log;

/**
 * The analytics log. Callers decide when to log (SdkConfig.debugMode, verboseLogging).
 */
public class Logger {

    private static final String TAG = "UPAnalysis";

    public static void log(String msg) {
        // String.valueOf logs a null message as "null" instead of failing.
        Log.d(TAG, String.valueOf(msg));
    }
}
