/*
 * Adapts AdMob's legacy rewarded-video API as a process-wide singleton. getInstance creates the
 * single adapter on first use. load builds the request, then on Helper's single worker thread
 * obtains the SDK's RewardedVideoAd once, attaches listener again and loads the unit. listener
 * updates the loading and loaded flags, reports load results to the latest LoadCallback, and
 * forwards reward, open, close and leave-application events to baseListener. Because all callers
 * share this object, its callback and flags reflect whichever load ran last.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

public class AdmobRewardVideoAdapter extends BaseRewardAdapter {
    private static AdmobRewardVideoAdapter instance;
    private RewardedVideoAd rewardVideoAd;
    private boolean loaded = false;
    private boolean loading = false;
    private LoadCallback loadCallback;
    private Context context;


    private AdmobRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking builds the instance once; the context from the first call is kept,
     * and contexts passed later are ignored.
     */
    public static AdmobRewardVideoAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized (AdmobRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new AdmobRewardVideoAdapter(context);
                }
            }
        }
        return instance;
    }

    RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            if (baseListener != null) {
                baseListener.onAdRewarded();
            }
        }

        // Start and completion are not forwarded; the reward reaches baseListener through
        // onRewarded instead.
        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            loaded = false;
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            // Leaving the application is reported as a click; this listener has no other click
            // event.
            if (baseListener != null) {
                baseListener.onAdClicked();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int code) {
            loading = false;
            loaded = false;
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getKey(), "AdmobRewardVideoAdapter failed with code: " + code);
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            // Opening clears loaded so that isReady off the UI thread turns false while the ad is
            // showing.
            loaded = false;
            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            AdmobRewardVideoAdapter.super.markLoadEnd();
            loaded = true;
            loading = false;
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getKey());
            }

        }

        @Override
        public void onRewardedVideoCompleted() {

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
        try {
            // Uses the context kept from the first getInstance call. Before any load rewardVideoAd
            // is null, and the catch absorbs the resulting exception.
            rewardVideoAd.destroy(context);
        } catch (Throwable throwable) {

        }
    }

    @Override
    public Object getAd() {
        return rewardVideoAd;
    }

    @Override
    public boolean hasAd() {
        // True once any load has reached the worker, since the SDK object is then kept for the
        // singleton's lifetime.
        return getAd() != null;
    }

    @Override
    public String getType() {
        return AdPlatform.ADMOB.getPlatformName();
    }

    @Override
    public boolean isReady() {
        if (Helper.isUIThread()) {
            return rewardVideoAd != null && rewardVideoAd.isLoaded() && AdConfigChecker.isAdmobEnabled();
        } else {
            // Off the UI thread, rely on the flag set by the load callback
            return rewardVideoAd != null && loaded && AdConfigChecker.isAdmobEnabled();
        }
    }

    @Override
    public void load(LoadCallback callback) {
        if (adInfo == null) {
            Logger.warn("AdmobRewardVideoAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.adUnitId)) {
            Logger.warn("AdmobRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        // The newest caller's callback replaces the old one even when a load is already running,
        // so the running load reports to it.
        loadCallback = callback;
        if (loading) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("_noRefresh", true);
        // When privacy info is not accepted, the request asks for non-personalized ads through
        // npa.
        if (!AccessPrivacyInfoManager.isPrivacyInfoAccepted(context)) {
            extras.putString("npa", "1");
        }
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        final AdRequest request = adRequest.build();
        loaded = false;
        loading = true;
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The SDK object is fetched once, using the context from UPAdsSdk rather than
                    // the stored one, and is reused by every later load.
                    if (rewardVideoAd == null) {
                        rewardVideoAd = MobileAds.getRewardedVideoAdInstance(UPAdsSdk.getContext());
                    }
                    // Each load attaches the same listener field, so events from the shared SDK
                    // object always reach this singleton.
                    rewardVideoAd.setRewardedVideoAdListener(listener);
                    AdmobRewardVideoAdapter.super.markLoadStart();
                    rewardVideoAd.loadAd(adInfo.adUnitId, request);
                } catch (Throwable throwable) {
                    // Reset so that a later load on this singleton tries again.
                    loading = false;
                    if (loadCallback != null) {
                        loadCallback.onError(adInfo.getKey(), "AdmobRewardVideoAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        // When the ad is not ready the call does nothing, and nothing is reported.
        if (isReady()) {
            rewardVideoAd.show();
        }
    }
}
