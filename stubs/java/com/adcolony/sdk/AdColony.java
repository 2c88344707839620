// Stand-in for the AdColony SDK's AdColony class (com.adcolony.sdk), for building and running without the real SDK.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdColony {

    private static AdColonyAppOptions appOptions;
    private static String appId;
    private static String[] zoneIds;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        AdColony.appOptions = options;
        AdColony.appId = appId;
        AdColony.zoneIds = zoneIds;
        return !TextUtils.isEmpty(appId) && zoneIds != null && zoneIds.length > 0;
    }

    /**
     * This stub fills every request with non-empty ids at once, with no network, unlike the real
     * SDK.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        final boolean ok = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(zoneId);
        post(() -> {
            if (ok) {
                listener.onRequestFilled(new AdColonyInterstitial(listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
        return ok;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
