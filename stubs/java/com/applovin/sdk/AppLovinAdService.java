// Stand-in for the AppLovin SDK's AppLovinAdService (com.applovin.sdk), for building and running without the real SDK.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {

    private static final int ERROR_MISSING_ID = -1;

    private final String sdkKey;

    AppLovinAdService(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener) {
        answer(!TextUtils.isEmpty(sdkKey), "", listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        answer(!TextUtils.isEmpty(sdkKey) && !TextUtils.isEmpty(zoneId), zoneId, listener);
    }

    /**
     * No network request here, unlike the real service; present ids always yield an ad.
     */
    private void answer(boolean hasIds, String zoneId, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (hasIds) {
                listener.adReceived(() -> zoneId);
            } else {
                listener.failedToReceiveAd(ERROR_MISSING_ID);
            }
        });
    }
}
