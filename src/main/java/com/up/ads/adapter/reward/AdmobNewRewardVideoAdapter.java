/*
 * Adapts AdMob's RewardedAd API to the reward-adapter contract for one Activity. load builds an
 * AdRequest on the caller's thread. On Helper's single worker thread it then optionally
 * initializes MobileAds, creates a new RewardedAd and starts loading it. loadListener reports the
 * outcome to the pending LoadCallback and keeps the loading and loaded flags current. show hands
 * rewardedCallback to the SDK, which forwards open, close and reward events to baseListener.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

public class AdmobNewRewardVideoAdapter extends BaseRewardAdapter {
    private RewardedAd rewardedAd;
    /**
     * loaded mirrors a successful load until the ad opens or closes. loading blocks overlapping
     * requests from load until the load listener or the worker's catch clears it.
     */
    private boolean loaded = false;
    private boolean loading = false;
    private LoadCallback loadCallback;
    private Activity activity;


    /**
     * Private; newInstance refuses a non-Activity context and returns null, so the cast never
     * fails for instances it creates.
     */
    private AdmobNewRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    public static AdmobNewRewardVideoAdapter newInstance(Context context) {
        if (!(context instanceof Activity)) {
            Logger.error("AdmobNewRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }
        return new AdmobNewRewardVideoAdapter(context);
    }

    RewardedAdLoadCallback loadListener = new RewardedAdLoadCallback() {

        @Override
        public void onRewardedAdFailedToLoad(int code) {
            loading = false;
            loaded = false;
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getKey(), "AdmobNewRewardVideoAdapter failed with code: " + code);
            }
        }

        @Override
        public void onRewardedAdLoaded() {
            loading = false;
            loaded = true;
            AdmobNewRewardVideoAdapter.super.markLoadEnd();
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getKey());
            }
        }
    };

    RewardedAdCallback rewardedCallback = new RewardedAdCallback() {

        @Override
        public void onRewardedAdClosed() {
            loaded = false;
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            // A failed show is only logged; baseListener hears nothing and loaded keeps its value.
            Logger.warn("AdmobNewRewardVideoAdapter failed to show with code: " + errorCode);

        }

        @Override
        public void onRewardedAdOpened() {
            // Clearing loaded on open as well as on close makes isReady off the UI thread report
            // false as soon as the ad is on screen, so the same ad is not shown twice.
            loaded = false;
            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            if (baseListener != null) {
                baseListener.onAdRewarded();
            }
        }
    };

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {
        // Before the first load rewardedAd is null; the catch absorbs that failure and any SDK
        // error, so destroy never throws.
        try {
            rewardedAd.destroy();
        } catch (Throwable throwable) {

        }
    }

    @Override
    public Object getAd() {
        return rewardedAd;
    }

    @Override
    public boolean hasAd() {
        // True once a load has reached the worker and created the RewardedAd, even if that load
        // later failed.
        return getAd() != null;
    }

    @Override
    public String getType() {
        return AdPlatform.ADMOB_NEW.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // The SDK's isLoaded is only consulted on the UI thread. Elsewhere the loaded flag, set
        // in onRewardedAdLoaded, stands in for it.
        if (Helper.isUIThread()) {
            return rewardedAd != null && rewardedAd.isLoaded() && AdConfigChecker.isAdmobNewEnabled();
        } else {
            // Off the UI thread, rely on the flag set by the load callback
            return rewardedAd != null && loaded && AdConfigChecker.isAdmobNewEnabled();
        }
    }

    @Override
    public void load(LoadCallback callback) {
        if (adInfo == null) {
            Logger.warn("AdmobNewRewardVideoAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.adUnitId)) {
            Logger.warn("AdmobNewRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        // The callback is replaced before the loading check. A second load during a pending
        // request starts no new request, and the pending request's result goes to the newer
        // callback.
        loadCallback = callback;
        if (loading) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("_noRefresh", true);
        // npa set to "1" is AdMob's extra for non-personalized ads, added only when privacy info
        // is not accepted.
        if (!AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity)) {
            extras.putString("npa", "1");
        }
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        final AdRequest request = adRequest.build();
        // Both flags are set before the task is queued, so a repeated load returns early until the
        // worker or a listener resets loading.
        loaded = false;
        loading = true;
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // MobileAds is initialized only when an appId is configured; otherwise this
                    // step is skipped.
                    if (!TextUtils.isEmpty(adInfo.appId)) {
                        MobileAds.initialize(activity, adInfo.appId);
                    }
                    // Each load creates a new RewardedAd that replaces the earlier one, so an ad
                    // loaded before can no longer be reached through getAd or show.
                    rewardedAd = new RewardedAd(activity, adInfo.adUnitId);
                    AdmobNewRewardVideoAdapter.super.markLoadStart();
                    rewardedAd.loadAd(request, loadListener);
                } catch (Throwable throwable) {
                    // Reset so that a later load call tries again.
                    loading = false;
                    if (loadCallback != null) {
                        loadCallback.onError(adInfo.getKey(), "AdmobNewRewardVideoAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        // Any throwable from the readiness check or the SDK show is swallowed, so a failed show
        // gives the caller no signal.
        try {
            if (isReady()) {
                rewardedAd.show(activity, rewardedCallback);
            }
        } catch (Throwable throwable) {

        }
    }
}
