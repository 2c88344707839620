// Stand-in for the AdMob SDK's RewardedAd (com.google.android.gms.ads.rewarded), for building and running without the real SDK.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NOT_READY = 2;

    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The request is ignored and any non-empty unit id loads at once, with no network request.
     */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(adUnitId);
            if (loaded) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        final boolean wasLoaded = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (wasLoaded) {
                callback.onRewardedAdOpened();
                // The reward item carries no type or amount, unlike the real RewardItem, which has
                // getType and getAmount.
                callback.onUserEarnedReward(new RewardItem() { });
                callback.onRewardedAdClosed();
            } else {
                callback.onRewardedAdFailedToShow(ERROR_CODE_NOT_READY);
            }
        });
    }

    public void destroy() {
        loaded = false;
    }
}
