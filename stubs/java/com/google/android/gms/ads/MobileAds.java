// Stand-in for the AdMob SDK's MobileAds (com.google.android.gms.ads), for building and running without the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private static String appId;
    private static RewardedVideoAd rewardedVideoAd;

    /**
     * The app id is stored but never read, so this stub does no initialization.
     */
    public static void initialize(Context context, String appId) {
        MobileAds.appId = appId;
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new StandInRewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    private static class StandInRewardedVideoAd implements RewardedVideoAd {

        private static final int ERROR_CODE_INVALID_REQUEST = 1;

        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            new Handler(Looper.getMainLooper()).post(() -> {
                loaded = !TextUtils.isEmpty(adUnitId);
                RewardedVideoAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (loaded) {
                    l.onRewardedVideoAdLoaded();
                } else {
                    l.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoStarted();
                    l.onRewardedVideoCompleted();
                    // The reward item carries no type or amount, unlike the real RewardItem, which
                    // has getType and getAmount.
                    l.onRewarded(new RewardItem() {
                    });
                    l.onRewardedVideoAdClosed();
                }
            });
        }

        @Override
        public void destroy(Context context) {
            listener = null;
            loaded = false;
        }
    }
}
