/*
 * Wraps AppLovin interstitials behind InterstitialBaseAdapter. Each load() passes the privacy
 * consent state to AppLovin and resolves an SDK instance from the configured sdkKey, falling back
 * to the key AppLovinSdkUtils retrieves for the context. The display dialog and its display and
 * click listeners are created once. The adapter then requests either any interstitial or one for
 * the configured zone. A received ad is held in the ad field. isReady needs both that ad and the
 * dialog, and show() renders the ad through the dialog, then clears it, so each loaded ad is shown
 * at most once. destroy() detaches the dialog listeners and drops both.
 */
package com.up.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;

public class ApplovinInterstitialAdapter extends InterstitialBaseAdapter {

    /**
     * Context from create(); used for the consent call, the SDK key lookup, the SDK instance and
     * the dialog.
     */
    private Context context;
    /**
     * Most recently received ad; non-null from adReceived until show() or destroy() clears it, and
     * a later adReceived replaces an unshown one.
     */
    private AppLovinAd ad;
    private String zoneId;
    private LoadCallback loadCallback;
    private AppLovinInterstitialAdDialog dialog;

    private ApplovinInterstitialAdapter(Context context) {
       this.context = context;
    }

    public static ApplovinInterstitialAdapter create(Context context) {
        return new ApplovinInterstitialAdapter(context);
    }
    @Override
    public void destroy() {
        if (dialog != null){
            dialog.setAdClickListener(null);
            dialog.setAdDisplayListener(null);
            dialog = null;
        }
       // Dropped so isReady stays false until another load delivers an ad.
       ad= null;
    }

    @Override
    public String getType() {
        return AdPlatform.APPLOVIN.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return dialog != null && ad != null && AdConfigChecker.isApplovinEnabled();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (adInfo == null) {
            Logger.warn("ApplovinInterstitialAdapter mAffInfo == null");
            return;
        }
        this.loadCallback = loadCallback;
        // Consent is passed on every load, before the SDK instance is fetched and the ad
        // requested, so a changed privacy choice applies to this request.
        AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context), context);

        String sdkKey = adInfo.sdkKey;
        // An empty sdkKey in the config falls back to the key AppLovinSdkUtils retrieves for the
        // context.
        if (TextUtils.isEmpty(sdkKey)){
            sdkKey = AppLovinSdkUtils.retrieveSdkKey(context);
        }
        AppLovinSdk instance = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context);
        if (instance != null){
            // The dialog and its listeners are built once and kept across loads; only destroy()
            // clears them so a later load rebuilds them.
            if (dialog == null){
                dialog = AppLovinInterstitialAd.create(instance, context);
                dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        if (baseListener != null){
                            baseListener.onAdOpened();
                        }
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {

                        if (baseListener != null){
                            baseListener.onAdClosed();
                        }
                    }
                });
                dialog.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd) {
                        if (baseListener != null){
                            baseListener.onAdClicked();
                        }
                    }
                });
            }

            // The field is overwritten on each load. The zone listener below reads it when an ad
            // arrives, so it compares against the zone of the latest load, not of the request that
            // produced the ad.
            zoneId = adInfo.zoneId;
            if (TextUtils.isEmpty(zoneId)){
                // With no zone configured, any received interstitial is kept.
                instance.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        ad = appLovinAd;
                        if (ApplovinInterstitialAdapter.this.loadCallback != null){
                            ApplovinInterstitialAdapter.this.loadCallback.onLoaded(adInfo.getAdKey());
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        if (ApplovinInterstitialAdapter.this.loadCallback != null){
                            ApplovinInterstitialAdapter.this.loadCallback.onError(adInfo.getAdKey(), "ApplovinInterstitialAdapter failed  with code: " + errorCode);
                        }
                    }
                });
            } else {
                instance.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        // Example: a load for zone "A" whose ad arrives after a later load changed
                        // zoneId to "B" or to empty is dropped here. In that case the callback
                        // gets neither onLoaded nor onError for it.
                        if (!TextUtils.isEmpty(zoneId) && appLovinAd.getZoneId().equals(zoneId)){
                            ad = appLovinAd;
                            if (ApplovinInterstitialAdapter.this.loadCallback != null){
                                ApplovinInterstitialAdapter.this.loadCallback.onLoaded(adInfo.getAdKey());
                            }
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        if (ApplovinInterstitialAdapter.this.loadCallback != null){
                            ApplovinInterstitialAdapter.this.loadCallback.onError(adInfo.getAdKey(), "ApplovinInterstitialAdapter failed  with code: " + errorCode);
                        }
                    }
                });
            }


        } else {
            // With no SDK instance, no request is made and the failure is reported at once as "sdk
            // is null".
            if (ApplovinInterstitialAdapter.this.loadCallback != null){
                ApplovinInterstitialAdapter.this.loadCallback.onError(adInfo.getAdKey(), "ApplovinInterstitialAdapter failed  with message: " + "sdk is null");
            }
        }

    }

    @Override
    public void show() {
        if (isReady()){
            // The stored ad is used up by the show; another load is needed before the next one.
            dialog.showAndRender(ad);
            ad = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
