// Stand-in for the Amazon Mobile Ads SDK's InterstitialAd (com.amazon.device.ads), for building and running without the real SDK.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {

    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        final String appKey = AdRegistration.getAppKey();
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !TextUtils.isEmpty(appKey);
            AdListener l = listener;
            if (l == null) {
                return;
            }
            if (ready) {
                l.onAdLoaded(this, new AdProperties());
            } else {
                l.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.REQUEST_ERROR, "empty app key"));
            }
        });
    }

    /**
     * This stub displays nothing: a ready ad just posts onAdExpanded then onAdDismissed, where the
     * real SDK shows a full-screen ad.
     */
    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = listener;
            if (l != null) {
                l.onAdExpanded(this);
                l.onAdDismissed(this);
            }
        });
    }
}
