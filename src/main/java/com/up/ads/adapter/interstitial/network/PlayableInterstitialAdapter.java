/*
 * Wraps the playable SDK's interstitial ad as an InterstitialBaseAdapter. load() checks that
 * adInfo and its appKey are present, saves the callback, builds a new SDK ad object wired to
 * adListener and starts loading. adListener passes load results to the saved LoadCallback and
 * passes display, click and close events to the inherited baseListener. show() acts only while
 * isReady() holds, and destroy() detaches the listener and drops the ad so that the next load
 * starts from nothing.
 */
package com.up.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.app.BeldedorPlayableInterstitialAd;
import com.beldedor.playablead.app.PlayableAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Logger;

public class PlayableInterstitialAdapter extends InterstitialBaseAdapter {

    private BeldedorPlayableInterstitialAd interstitialAd;
    private LoadCallback loadCallback;


    private PlayableInterstitialAdapter(Context context) {
    }

    public static PlayableInterstitialAdapter create(Context context) {
        return new PlayableInterstitialAdapter(context);
    }

    @Override
    public String getType() {
        return AdPlatform.PLAYABLEADS.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // All three conditions must hold: an ad object from an earlier load, the SDK reporting it
        // ready, and AdConfigChecker enabling the playable channel. A config switch can therefore
        // hide a loaded ad without destroying it.
        return interstitialAd != null && interstitialAd.isReady() && AdConfigChecker.isPlayableEnabled();
    }

    @Override
    public void load(LoadCallback callback) {
        // Both guards return without touching the callback, so a caller gets neither onLoaded nor
        // onError for a missing adInfo or an empty appKey.
        if (adInfo == null) {
            Logger.warn("PlayableInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.appKey)) {
            Logger.warn("PlayableInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        loadCallback = callback;
        // Each load builds a fresh SDK object, and the adapter keeps only the latest one.
        interstitialAd = new BeldedorPlayableInterstitialAd(UPAdsSdk.getContext(), adInfo.appKey, UPAdsSdk.sIsIpForeign);
        interstitialAd.setAdListener(adListener);
        interstitialAd.load();
    }

    @Override
    public void show() {
        if (isReady()) {
            // The placement id is applied at show time rather than at load, so it follows the
            // current adInfo.
            interstitialAd.setCpApId(adInfo.placementId);
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // The listener is cleared before destroy so that late SDK events no longer reach
            // baseListener or loadCallback.
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    /**
     * Load results are keyed by adInfo.getKey(), so the caller can match each result to the config
     * entry it loaded.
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
                loadCallback.onError(adInfo.getKey(), "PlayableInterstitialAdapter failed ");
        }
    };
}
