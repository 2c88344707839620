// Stand-in for the Facebook Audience Network SDK's RewardedVideoAd (com.facebook.ads), for building and running without the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {

    private final String placementId;
    private RewardedVideoAdListener adListener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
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
     * No video plays: impression, completion and close are reported back to back in one posted
     * task.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoAdListener l = adListener;
            if (l != null) {
                l.onLoggingImpression(this);
                l.onRewardedVideoCompleted();
                l.onRewardedVideoClosed();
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
            RewardedVideoAdListener l = adListener;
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
