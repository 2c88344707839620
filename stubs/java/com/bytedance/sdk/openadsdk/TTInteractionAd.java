// Stand-in for the Toutiao (Pangle) SDK's TTInteractionAd (com.bytedance.sdk.openadsdk), for building and running without the real SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTInteractionAd {

    private AdInteractionListener listener;
    private boolean shown;

    TTInteractionAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and nothing appears on screen: the real SDK shows a dialog, while
     * this stub only posts onAdShow then onAdDismiss.
     */
    public void showInteractionAd(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        TTAdNative.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
            if (listener != null) {
                listener.onAdDismiss();
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }
}
