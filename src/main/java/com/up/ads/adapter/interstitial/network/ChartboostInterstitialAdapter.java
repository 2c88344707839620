/*
 * Wraps Chartboost interstitials, which the SDK keeps by location name rather than as an ad object
 * here. When the SDK is not yet marked initialized, load() registers this adapter's delegate,
 * starts the SDK on the activity with the app id and signature, and forwards lifecycle calls. The
 * delegate's didInitialize then marks the shared flag on ChartboostRewardVideoAdapter and caches
 * the interstitial for the location. Later loads either report an already cached interstitial at
 * once or request a cache. The delegate turns cache, failure, display, click and close events, for
 * interstitials and rewarded videos alike, into LoadCallback and baseListener calls.
 */
package com.up.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.reward.ChartboostRewardVideoAdapter;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;

public class ChartboostInterstitialAdapter extends InterstitialBaseAdapter {

    /**
     * Set by a cast in the constructor; create() returns null for any non-Activity context, so the
     * cast is reached only with an Activity.
     */
    private Activity activity;
    private LoadCallback loadCallback;

    private ChartboostInterstitialAdapter(Context context) {
        activity = (Activity) context;
    }

    public static ChartboostInterstitialAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            Logger.error("ChartboostInterstitialAdapter newInstance: context is not activity", null);
            return null;
        }
        return new ChartboostInterstitialAdapter(context);
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getType() {
        return AdPlatform.CHARTBOOST.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Readiness asks the SDK whether an interstitial is cached for adInfo.location and also
        // requires the config switch; the adapter keeps no load state of its own.
        return Chartboost.hasInterstitial(
                adInfo.location) && AdConfigChecker.isChartboostEnabled();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        // Missing config or an empty appId or appSign returns without calling loadCallback.
        if (adInfo == null) {
            Logger.warn("ChartboostInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.appId)
                || TextUtils.isEmpty(adInfo.appSign)
        ) {
            Logger.warn("ChartboostInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        if (TextUtils.isEmpty(adInfo.location)) {
            Logger.warn("ChartboostInterstitialAdapter location is empty, set to default");
            // Written back into adInfo so isReady(), show() and the cache calls all use the same
            // location.
            adInfo.location = "Default";
        }

        this.loadCallback = loadCallback;

        // When the SDK was already started and an interstitial is cached, onLoaded fires
        // synchronously with no new request. The flag lives on the reward adapter, so a start by
        // either adapter counts.
        if (ChartboostRewardVideoAdapter.isInitialized && isReady()) {
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getAdKey());
            }
        } else {
            // Chartboost.setDelegate is static, so the delegate is registered before starting or
            // caching to make this adapter's callbacks receive the resulting events.
            Chartboost.setDelegate(delegate);
            if (!ChartboostRewardVideoAdapter.isInitialized) {
                // Data collection is restricted while privacy info is not accepted, and set before
                // the SDK is started.
                Chartboost.restrictDataCollection(activity, !AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
                Chartboost.startWithAppId(activity, adInfo.appId, adInfo.appSign);
                Chartboost.onCreate(activity);
                // No cache is requested on this path; didInitialize requests it once the SDK
                // reports it has started.
                Chartboost.onStart(activity);
                Chartboost.onResume(activity);
            } else {
                // SDK already started but nothing cached for the location, so a cache is requested
                // directly and the result arrives through the delegate.
                Chartboost.cacheInterstitial(adInfo.location);
            }
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            // The lifecycle calls are forwarded on the stored activity again before showing the
            // interstitial for the location.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            Chartboost.showInterstitial(adInfo.location);
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public void didInitialize() {
            super.didInitialize();
            // The flag is shared with the reward video adapter, so neither adapter starts the SDK
            // again after this.
            ChartboostRewardVideoAdapter.isInitialized = true;
            Chartboost.cacheInterstitial(adInfo.location);
        }

        @Override
        public void didCacheInterstitial(String location) {
            super.didCacheInterstitial(location);
            if (ChartboostInterstitialAdapter.this.loadCallback != null) {
                ChartboostInterstitialAdapter.this.loadCallback.onLoaded(adInfo.getAdKey());
            }
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            // Rewarded-video cache and failure events are mapped the same way as interstitial
            // ones, so they also reach this adapter's LoadCallback under this adInfo's key.
            super.didCacheRewardedVideo(location);
            if (ChartboostInterstitialAdapter.this.loadCallback != null) {
                ChartboostInterstitialAdapter.this.loadCallback.onLoaded(adInfo.getAdKey());
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            super.didFailToLoadInterstitial(location, error);
            if (ChartboostInterstitialAdapter.this.loadCallback != null) {
                ChartboostInterstitialAdapter.this.loadCallback.onError(adInfo.getAdKey(), "ChartboostInterstitialAdapter failed with code: " + error.toString());
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            super.didFailToLoadRewardedVideo(location, error);
            if (ChartboostInterstitialAdapter.this.loadCallback != null) {
                ChartboostInterstitialAdapter.this.loadCallback.onError(adInfo.getAdKey(), "ChartboostInterstitialAdapter failed with code: " + error.toString());
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            super.didClickInterstitial(location);
            if (baseListener != null) {
                // A click is reported as clicked and then closed; the close event may also be
                // reported separately by didCloseInterstitial.
                baseListener.onAdClicked();
            }
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void didCloseInterstitial(String location) {
            super.didCloseInterstitial(location);
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            super.didClickRewardedVideo(location);
            if (baseListener != null) {
                baseListener.onAdClicked();
            }
            // Rewarded-video clicks are likewise reported as clicked followed by closed.
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            super.didCloseRewardedVideo(location);
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            super.didDisplayInterstitial(location);
            if (baseListener != null) {
                // Display of either ad kind is reported to baseListener as opened.
                baseListener.onAdOpened();
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            super.didDisplayRewardedVideo(location);
            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }
    };
}
