package com.up.ads.request;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;

/**
 * Readies the requests: keeps the application context (the config fetch writes its cache file
 * with it) and puts the app's package and version into the common params that go with the
 * requests and the tracking events.
 */
public class RequestInitializer {

    private static volatile Context sContext;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // The application context is stored, not the one passed in, so this static field never
        // holds an Activity.
        sContext = context.getApplicationContext();
        TrackingHelper.addToConfigMap("__pkg", sContext.getPackageName());
        try {
            PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            // A null versionName removes "__app_ver" instead of storing null, since addToConfigMap
            // drops keys with null values.
            TrackingHelper.addToConfigMap("__app_ver", info.versionName);
        } catch (Exception e) {
            Logger.warn("RequestInitializer no package info: " + e.getMessage());
        }
    }

    /**
     * The application context given to init, or null before init.
     */
    static Context getContext() {
        return sContext;
    }
}
