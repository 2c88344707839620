// Stand-in for the Toutiao (Pangle) SDK's TTFullScreenVideoAd (com.bytedance.sdk.openadsdk), for building and running without the real SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {

    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and no video plays: unlike the real SDK, which opens a full-screen
     * player, this stub only posts onAdShow, onVideoComplete and onAdClose in a row.
     */
    public void showFullScreenVideoAd(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        TTAdNative.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
            if (listener != null) {
                listener.onVideoComplete();
            }
            if (listener != null) {
                listener.onAdClose();
            }
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
