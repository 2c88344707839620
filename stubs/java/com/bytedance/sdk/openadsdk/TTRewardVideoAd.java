// Stand-in for the Toutiao (Pangle) SDK's TTRewardVideoAd (com.bytedance.sdk.openadsdk), for building and running without the real SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {

    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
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
                // The reward result is fixed: always verified, amount 1, name "reward", whereas
                // the real SDK reports the values set up for the ad slot.
                listener.onRewardVerify(true, 1, "reward");
            }
            if (listener != null) {
                listener.onAdClose();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
