/*
 * Adapts Chartboost rewarded video to the BaseRewardAdapter contract. The SDK is process-wide, so
 * one adapter instance and the static isInitialized flag are shared across loads. The first load
 * installs the delegate and starts the SDK with the configured app id and signature, and
 * didInitialize then starts caching; later loads just ask the SDK to cache at the ad's location.
 * The delegate turns SDK callbacks into LoadCallback results and baseListener events. isReady
 * needs both a cached video at the location and AdConfigChecker.checkChartboost(), and show
 * replays the lifecycle calls on an Activity before showing.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;

/**
 * Only one instance exists per process. It keeps the Activity from the first getInstance call (a
 * show uses the SDK's current Activity when it has one), and every Chartboost call here is static.
 */
public class ChartboostRewardVideoAdapter extends BaseRewardAdapter {
    /**
     * Created lazily by getInstance under a class lock; once set, every caller gets this same
     * object.
     */
    private static ChartboostRewardVideoAdapter instance;
    private LoadCallback loadCallback;
    private Activity activity;
    /**
     * Set by didInitialize, not by load, so a load that comes before the SDK reports
     * initialization takes the startWithAppId path again.
     */
    public static boolean isInitialized = false;

    /**
     * Installed with Chartboost.setDelegate by each load that is not answered from cache. Its
     * callbacks read adInfo and loadCallback of the one instance, so they report against the most
     * recent load.
     */
    ChartboostDelegate delegate = new ChartboostDelegate() {

        // Interstitial callbacks report into the same loadCallback and baseListener as the
        // rewarded ones, but this one does not call markLoadEnd.
        @Override
        public void didCacheInterstitial(String location) {
            super.didCacheInterstitial(location);
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getKey());
            }
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);
            // Closes the load timing opened by markLoadStart in didInitialize or in the else
            // branch of load.
            markLoadEnd();
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getKey());
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            super.didClickInterstitial(location);

            if (baseListener != null) {
                baseListener.onAdClicked();
            }
            // A click is passed on as a click immediately followed by a close.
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

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError cbImpressionError) {
            super.didFailToLoadInterstitial(location, cbImpressionError);
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getKey(), "ChartboostRewardVideoAdapter failed with code: " + cbImpressionError.toString());
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError cbImpressionError) {
            super.didFailToLoadRewardedVideo(location, cbImpressionError);
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getKey(), "ChartboostRewardVideoAdapter failed with code: " + cbImpressionError.toString());
            }
        }

        @Override
        public void didInitialize() {
            super.didInitialize();
            // Setting the flag here lets later loads take the fast or cache-only path. Caching
            // starts at once, so the first load's result arrives through didCacheRewardedVideo or
            // didFailToLoadRewardedVideo.
            isInitialized = true;
            markLoadStart();
            Chartboost.cacheRewardedVideo(adInfo.location);
        }

    };

    private ChartboostRewardVideoAdapter(Context context) {
        // getInstance has already checked that the context is an Activity before calling this.
        activity = (Activity) context;
    }

    public static ChartboostRewardVideoAdapter getInstance(Context context) {
        // Chartboost's lifecycle calls take an Activity, so any other context yields null, and
        // callers must handle that.
        if (!(context instanceof Activity)) {
            Logger.error("ChartboostRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }
        // After the first call the context argument is ignored, even when it is a different
        // Activity.
        if(instance == null) {
            synchronized (ChartboostRewardVideoAdapter.class) {
                if(instance == null){
                    instance = new ChartboostRewardVideoAdapter(context);
                }
            }
        }
        return instance;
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
        return Chartboost.hasRewardedVideo(adInfo.location) && AdConfigChecker.checkChartboost();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (adInfo == null) {
            Logger.warn("ChartboostRewardVideoAdapter mAffInfo == null");
            return;
        }
        // Missing config only logs and returns; loadCallback is never called, so the caller gets
        // no result.
        if (TextUtils.isEmpty(adInfo.appId) || TextUtils.isEmpty(adInfo.appSign)) {
            Logger.warn("ChartboostRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        if (TextUtils.isEmpty(adInfo.location)) {
            Logger.warn("ChartboostRewardVideoAdapter location is empty, set to default");
            // The default is written into adInfo, so isReady and show also use "Default".
            adInfo.location = "Default";
        }
        this.loadCallback = loadCallback;
        // Fast path: with the SDK running and a video already cached, onLoaded is reported at
        // once, and resetLoadTime replaces the start and end timing.
        if (isInitialized&&isReady()){
            resetLoadTime();
            if (loadCallback!=null){
                loadCallback.onLoaded(adInfo.getKey());
            }
            return;
        }
        // The delegate has to be in place before startWithAppId so that didInitialize reaches it.
        Chartboost.setDelegate(delegate);
        if (!isInitialized) {
            Chartboost.restrictDataCollection(activity, !AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
            Chartboost.startWithAppId(activity, adInfo.appId, adInfo.appSign);
            // The kept Activity's lifecycle is forwarded by hand so the SDK treats it as started
            // and resumed.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
        } else {
            markLoadStart();
            Chartboost.cacheRewardedVideo(adInfo.location);
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void show() {
        // The SDK's current Activity, the one the show is asked from, as the one kept here may have
        // finished since.
        Context context = UPAdsSdk.getContext();
        Activity activity = context instanceof Activity ? (Activity) context : this.activity;
        if (isReady()) {
            // The lifecycle calls are repeated for the Activity being used before showing. When
            // isReady is false, show does nothing and no listener event fires.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            Chartboost.showRewardedVideo(adInfo.location);
        }
    }
}
