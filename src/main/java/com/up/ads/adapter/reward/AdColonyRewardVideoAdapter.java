/*
 * Adapts AdColony interstitials to the reward-adapter contract. load configures the AdColony SDK
 * at most once per process and then requests an interstitial for one zone. The shared listener
 * stores the filled ad, reports fill or no-fill to the pending LoadCallback, and forwards open,
 * click and close to baseListener. isReady and show both depend on that stored ad, and destroy
 * releases it. No reward event is forwarded from this adapter.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;
import com.up.ads.tool.SpHelper;

public class AdColonyRewardVideoAdapter extends BaseRewardAdapter {
    private AdColonyInterstitial interstitial;
    private Activity activity;
    /**
     * Static, so it is shared by every instance. Once AdColony.configure succeeds, no later load
     * configures again; a false result leaves it unset and the next load retries.
     */
    private static boolean sInitialized = false;
    private LoadCallback loadCallback;

    AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            if (baseListener != null) {
                baseListener.onAdClicked();
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // Keeps the ad for isReady and show, and ends the load timing before the callback is
            // told.
            interstitial = ad;
            AdColonyRewardVideoAdapter.super.markLoadEnd();
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getKey());
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            // No interstitial is stored here, so any previously held ad stays as it was; the
            // callback receives the error under this adapter's key.
            super.onRequestNotFilled(zone);
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getKey(), "AdcolonyRewardVideoAdapter failed ");
            }
        }
    };


    /**
     * Casts without checking, so a non-Activity context would throw ClassCastException here;
     * newInstance rejects such a context first and returns null.
     */
    public AdColonyRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    public static AdColonyRewardVideoAdapter newInstance(Context context) {
        if (!(context instanceof Activity)) {
            Logger.error("AdcolonyRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }
        return new AdColonyRewardVideoAdapter(context);
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {
        // The listener is cleared and the reference dropped, so after destroy isReady returns
        // false and show does nothing.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial.setListener(null);
            interstitial = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.ADCOLONY.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // An expired interstitial counts as not ready even though it is still held, so it has to
        // be loaded again.
        return interstitial != null && !interstitial.isExpired() && AdConfigChecker.isAdColonyEnabled();
    }

    @Override
    public void load(LoadCallback callback) {
        if (adInfo == null) {
            Logger.warn("AdcolonyRewardVideoAdapter mAffInfo == null");
            return;
        }
        // adcolonyIds, the comma-separated list passed to configure, and zoneId, the single zone
        // requested, are both required. With any of them missing, load returns without notifying
        // the callback.
        if (TextUtils.isEmpty(adInfo.adcolonyIds) || TextUtils.isEmpty(adInfo.appId) || TextUtils.isEmpty(adInfo.zoneId)) {
            Logger.warn("AdcolonyRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        // Set only after the checks pass, so a rejected load leaves the earlier callback in place.
        loadCallback = callback;
        if (!sInitialized) {
            AdColonyAppOptions appOptions = new AdColonyAppOptions();
            // The consent string is "1" when privacy info is accepted and "0" otherwise; the
            // GDPR-required flag comes from the stored key_gdpr_check preference.
            appOptions.setGDPRConsentString(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity) ? "1" : "0");
            appOptions.setGDPRRequired(SpHelper.getBoolean(activity, "key_gdpr_check"));
            // Every zone in the comma list is registered at configure time, for example "z1,z2"
            // becomes {"z1", "z2"}, while only zoneId is requested below.
            String[] zoneArr = adInfo.adcolonyIds.split(",");
            sInitialized = AdColony.configure(activity, appOptions, adInfo.appId, zoneArr);
        }
        // Turns off AdColony's confirmation dialog before the ad and its results dialog after it.
        AdColonyAdOptions adColonyAdOptions = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);

        AdColonyRewardVideoAdapter.super.markLoadStart();
        AdColony.requestInterstitial(adInfo.zoneId, interstitialListener, adColonyAdOptions);
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitial.show();
        }
    }
}
