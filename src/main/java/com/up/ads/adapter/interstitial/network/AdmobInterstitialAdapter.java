/*
 * Wraps the AdMob interstitial SDK behind InterstitialBaseAdapter. load() builds a request and
 * creates the InterstitialAd once, with the configured ad unit. It then queues the listener attach
 * and loadAd call through Helper.addToSingleThread. The shared adListener reports load results to
 * the LoadCallback saved by the latest load() and forwards open, close and leave-application
 * events to baseListener. The loaded flag, kept by those callbacks, lets isReady answer off the UI
 * thread, where the SDK's own isLoaded is not asked. destroy() detaches the listener and drops the
 * ad, so the next load builds a fresh one.
 */
package com.up.ads.adapter.interstitial.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

public class AdmobInterstitialAdapter extends InterstitialBaseAdapter {

    private InterstitialAd interstitialAd;
    private LoadCallback loadCallback;
    /**
     * True only from onAdLoaded until the ad opens, closes or fails to load, or until load()
     * starts a new request.
     */
    private boolean loaded = false;

    private AdmobInterstitialAdapter(Context context) {
    }

    public static AdmobInterstitialAdapter create(Context context) {
        return new AdmobInterstitialAdapter(context);
    }


    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public Object getAd() {
        return interstitialAd;
    }

    @Override
    public boolean hasAd() {
        // Reports only that an InterstitialAd object exists, not that an ad has finished loading;
        // isReady covers that.
        return getAd() != null;
    }

    @Override
    public String getType() {
        return AdPlatform.ADMOB.getPlatformName();
    }

    @Override
    public boolean isReady() {
        boolean isLoaded;
        if (Helper.isUIThread()) {
            isLoaded = this.interstitialAd != null && interstitialAd.isLoaded();
        } else {
            // off the UI thread the load state tracked by the listener is used
            isLoaded = this.interstitialAd != null && loaded;
        }
        // Even a loaded ad counts as not ready while AdConfigChecker has AdMob disabled, so show()
        // then does nothing.
        return isLoaded && AdConfigChecker.isAdmobEnabled();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        // Missing config or an empty ad unit returns without calling loadCallback, so the caller
        // gets neither onLoaded nor onError.
        if (adInfo == null) {
            Logger.warn("AdmobInterstitialAdapter mAffInfo == null");
            return;
        }

        if (TextUtils.isEmpty(adInfo.adUnitId)) {
            Logger.warn("AdmobInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        // Stored before the queued work runs, because adListener reads this field and must report
        // to the callback of the most recent load.
        this.loadCallback = loadCallback;

        Bundle extras = new Bundle();
        boolean privacyInfoAccepted = AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext());
        // When privacy info is not accepted, AdMob's "npa" extra is set to "1" on the request
        // through the AdMobAdapter extras bundle, asking for non-personalized ads.
        if (!privacyInfoAccepted){
            extras.putString("npa", "1");
        }

        final AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        // The InterstitialAd is reused across loads and its ad unit is set only here, so a changed
        // adInfo.adUnitId takes effect only after destroy() clears the object.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(UPAdsSdk.getContext());
            interstitialAd.setAdUnitId(adInfo.adUnitId);
        }
        // Cleared before queueing so that off-UI-thread isReady does not report an earlier ad
        // while the new request is pending.
        loaded = false;
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAd(request);
                } catch (Throwable e) {
                    if (loadCallback != null) {
                        loadCallback.onError(adInfo.getAdKey(), "AdmobInterstitialAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Closing and opening both clear the flag, so after a show, isReady off the UI thread
            // needs another successful load.
            loaded = false;
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            loaded = false;
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getAdKey(), "AdmobInterstitialAdapter failed with code: " + errorCode);
            }
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the application is reported to baseListener as a click.
            super.onAdLeftApplication();
            if (baseListener != null) {
                baseListener.onAdClicked();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            loaded = true;
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getAdKey());
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            loaded = false;
            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }
    };


}
