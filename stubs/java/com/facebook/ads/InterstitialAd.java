// Stand-in for the Facebook Audience Network SDK's InterstitialAd (com.facebook.ads), for building and running without the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        answerLoad(!TextUtils.isEmpty(placementId), "empty placement id");
    }

    /**
     * Any non-empty payload is accepted without checking it against a bid.
     */
    public void loadAdFromBid(String payload) {
        answerLoad(!TextUtils.isEmpty(placementId) && !TextUtils.isEmpty(payload), "empty placement id or bid payload");
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Nothing is drawn: displayed, impression and dismissed are reported back to back in one
     * posted task.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdListener l = adListener;
            if (l != null) {
                l.onInterstitialDisplayed(this);
                l.onLoggingImpression(this);
                l.onInterstitialDismissed(this);
            }
        });
    }

    public void destroy() {
        adListener = null;
        loaded = false;
    }

    private void answerLoad(boolean hasIds, String errorMessage) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = hasIds;
            InterstitialAdListener l = adListener;
            if (l == null) {
                return;
            }
            if (hasIds) {
                l.onAdLoaded(this);
            } else {
                l.onError(this, new AdError(errorMessage));
            }
        });
    }
}
