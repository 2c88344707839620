/*
 * Adapts AppLovin incentivized interstitials to the reward-adapter contract. load records consent,
 * resolves the SDK key and SDK instance, then creates a new interstitial for the configured zone,
 * or the default zone when none is set, and preloads it. loadListener reports success only for a
 * matching zone. show passes the reward, display and click listeners, which forward verified
 * rewards, open, close and click to baseListener. isReady asks the SDK whether the held
 * interstitial can be displayed and checks the enable switch.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;

import java.util.Map;

public class AppLovinRewardVideoAdapter extends BaseRewardAdapter {
    private Context context;
    private AppLovinIncentivizedInterstitial ad;
    /**
     * Copied from adInfo at load time so that adReceived can compare against the zone that was
     * actually requested.
     */
    private String zoneId;
    private LoadCallback loadCallback;


    private AppLovinRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * No Activity check is made; any context is accepted and later used for consent, the SDK
     * instance and show.
     */
    public static AppLovinRewardVideoAdapter newInstance(Context context) {
        return new AppLovinRewardVideoAdapter(context);
    }

    AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            // Only ads from the configured zone count as a load. With no zone configured, the
            // ad from the default zone counts.
            if (TextUtils.isEmpty(zoneId) || zoneId.equals(appLovinAd.getZoneId())) {
                AppLovinRewardVideoAdapter.super.markLoadEnd();
                if (loadCallback != null) {
                    loadCallback.onLoaded(adInfo.getKey());
                }
            }
        }

        @Override
        public void failedToReceiveAd(int code) {
            // Failures are reported without any zone check.
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getKey(), "ApplovinRewardVideoAdapter failed with code: " + code);
            }
        }
    };

    AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }
    };

    AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
            // Only a verified reward reaches baseListener; over-quota, rejected, failed-validation
            // and declined outcomes are dropped.
            if (baseListener != null) {
                baseListener.onAdRewarded();
            }
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int code) {

        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

        }
    };

    AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            if (baseListener != null) {
                baseListener.onAdClicked();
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
        // Only drops the reference, so isReady and show do nothing until the next load.
        if (ad != null) {
            ad = null;
        }
    }

    @Override
    public Object getAd() {
        return ad;
    }

    @Override
    public String getType() {
        return AdPlatform.APPLOVIN.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the SDK's isAdReadyToDisplay, so this adapter keeps no loaded flag
        // of its own.
        return ad != null && ad.isAdReadyToDisplay() && AdConfigChecker.isAppLovinEnabled();
    }

    @Override
    public void load(LoadCallback callback) {
        if (adInfo == null) {
            Logger.warn("ApplovinRewardVideoAdapter mAffInfo == null");
            return;
        }
        // Apart from adInfo nothing is rejected up front; the callback is set here, and an empty
        // key or zone is handled below.
        loadCallback = callback;
        // Consent is passed to AppLovin on every load, using the current privacy state.
        AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context), context);
        String sdkKey = adInfo.sdkKey;
        if (TextUtils.isEmpty(sdkKey)) {
            // An empty configured key falls back to the key that AppLovinSdkUtils retrieves for
            // the app.
            sdkKey = AppLovinSdkUtils.retrieveSdkKey(context);
        }
        AppLovinSdkSettings settings = new AppLovinSdkSettings();
        AppLovinSdk sdk = AppLovinSdk.getInstance(sdkKey, settings, context);
        if (sdk != null) {
            zoneId = adInfo.zoneId;
            // A new interstitial is created on each load and replaces the previous one; if
            // creation returns null, load ends without notifying the callback.
            ad = TextUtils.isEmpty(zoneId) ? AppLovinIncentivizedInterstitial.create(sdk) : AppLovinIncentivizedInterstitial.create(zoneId, sdk);
            if (ad != null) {
                AppLovinRewardVideoAdapter.super.markLoadStart();
                ad.preload(loadListener);
            }
        } else {
            // Without an SDK instance nothing is created or preloaded, and the load is reported as
            // an error.
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getKey(), "ApplovinRewardVideoAdapter failed " + " with message: sdk is null");
            }
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            // adInfo.placement is passed through to the SDK. No video playback listener is
            // registered.
            ad.show(context, adInfo.placement, rewardListener, null, displayListener, clickListener);
        }
    }
}
