/*
 * Adapter for the playable SDK's recommended interstitial. load() checks adInfo and appKey, saves
 * the callback and queues the SDK work on Helper's single background thread. There loadAd()
 * initialises the SDK with the app key on every load, creates the ad object only the first time
 * and reuses it afterwards. A Throwable thrown during that work becomes an onError on the saved
 * callback. Later load results, display, click and close events flow through adListener to
 * loadCallback and baseListener. isReady() also requires the inner playable channel to be enabled
 * in config.
 */
package com.up.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.app.BeldedorPlayableRecommendedAd;
import com.beldedor.playablead.app.BeldedorPlayableRecommendedInterstitialAd;
import com.beldedor.playablead.app.PlayableAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

public class PlayableRecommendedInterstitialAdapter extends InterstitialBaseAdapter {

    private LoadCallback loadCallback;
    private BeldedorPlayableRecommendedInterstitialAd recommendedAd;

    private PlayableRecommendedInterstitialAdapter(Context context) {
    }

    public static PlayableRecommendedInterstitialAdapter create(Context context) {
        return new PlayableRecommendedInterstitialAdapter(context);
    }

    @Override
    public String getType() {
        return AdPlatform.PLAYABLEADS_INNER.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // The readiness check is gated by isPlayableInnerEnabled, not by the switch the plain
        // playable adapter uses, so each channel can be turned off separately.
        return recommendedAd != null && recommendedAd.isReady() && AdConfigChecker.isPlayableInnerEnabled();
    }

    @Override
    public void load(LoadCallback callback) {
        if (adInfo == null) {
            Logger.warn("PlayableInnerInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.appKey)) {
            Logger.warn("PlayableInnerInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        // The callback is stored before the task is queued because both the background task and
        // adListener read this field rather than the parameter.
        loadCallback = callback;

        // The SDK is initialised and loaded off the caller's thread
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                // Only exceptions raised synchronously by init, newIlAd or load land here;
                // failures the SDK reports later arrive through onAdLoadFailed instead.
                try {
                    loadAd();
                } catch (Throwable throwable) {
                    if (loadCallback != null) {
                        loadCallback.onError(adInfo.getKey(), "PlayableInnerInterstitialAdapter failed with throwable: "+throwable.getMessage());
                    }
                }
            }
        });
    }

    private void loadAd() {
        // Init runs on every load, before the ad object is requested, with the current appKey and
        // foreign-IP flag.
        BeldedorPlayableRecommendedAd.init(UPAdsSdk.getContext(), adInfo.appKey, UPAdsSdk.sIsIpForeign);
        // A non-null recommendedAd is reused, so repeated loads refresh the same SDK object and
        // re-attach the same listener.
        if (recommendedAd == null)
            recommendedAd = BeldedorPlayableRecommendedAd.newIlAd();
        recommendedAd.setAdListener(adListener);
        recommendedAd.load();
    }

    @Override
    public void show() {
        if (isReady())
            recommendedAd.show();
    }

    @Override
    public void destroy() {
        if (recommendedAd != null) {
            // Only the listener is detached and the reference dropped; the next loadAd() then asks
            // newIlAd() for a new object.
            recommendedAd.setAdListener(null);
            recommendedAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    /**
     * Maps SDK display, click and close events to opened, clicked and closed, and maps load
     * outcomes to the saved callback under adInfo.getKey().
     */
    PlayableAdListener adListener = new PlayableAdListener() {
        @Override
        public void onAdDisplayed() {
            if (baseListener != null)
                baseListener.onAdOpened();
        }

        @Override
        public void onAdClicked() {
            if (baseListener != null)
                baseListener.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            if (baseListener != null)
                baseListener.onAdClosed();
        }

        @Override
        public void onAdLoaded() {
            if (loadCallback != null)
                loadCallback.onLoaded(adInfo.getKey());
        }

        @Override
        public void onAdLoadFailed() {
            if (loadCallback != null)
                loadCallback.onError(adInfo.getKey(), "PlayableInnerInterstitialAdapter failed ");
        }
    };
}
