/*
 * Wraps the Amazon interstitial SDK behind InterstitialBaseAdapter. Each load() sets the app key
 * globally through AdRegistration and then calls loadAd. The InterstitialAd and its inline
 * listener are created only on the first load after construction or destroy(). The listener maps
 * expanded and dismissed events to opened and closed on baseListener. It also sends load success
 * or failure to the LoadCallback saved by the latest load(). Readiness comes from the SDK's own
 * isReady, gated by the config switch, and show() displays only when ready.
 */
package com.up.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Logger;

public class AmazonInterstitialAdapter extends InterstitialBaseAdapter {

    private LoadCallback loadCallback;
    private InterstitialAd interstitialAd;

    private AmazonInterstitialAdapter(Context context) {
    }

    public static AmazonInterstitialAdapter create(Context context) {
        return new AmazonInterstitialAdapter(context);
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.AMAZON.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // No local load flag is kept; readiness is asked of the SDK every time and also requires
        // AdConfigChecker to allow Amazon.
        return interstitialAd != null && interstitialAd.isReady() && AdConfigChecker.isAmazonEnabled();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        // Missing config or an empty appKey returns without calling loadCallback, so neither
        // onLoaded nor onError follows.
        if (adInfo == null) {
            Logger.warn("AmazonInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.appKey)) {
            Logger.warn("AmazonInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        this.loadCallback = loadCallback;

        // The key is registered on every load, before the ad object may be created, so a new
        // appKey in adInfo applies from this load on.
        AdRegistration.setAppKey(adInfo.appKey);
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(UPAdsSdk.getContext());
            // The listener is attached only at creation, but it reads loadCallback through the
            // outer instance, so later loads still report to their own callback.
            interstitialAd.setListener(new AdListener() {
                @Override
                public void onAdCollapsed(Ad ad) {
                    // Collapse is only logged and not forwarded to baseListener.
                    Logger.debug("onAdCollapsed");
                }

                @Override
                public void onAdDismissed(Ad ad) {
                    Logger.debug("onAdDismissed");
                    if (baseListener != null) {
                        baseListener.onAdClosed();
                    }
                }

                @Override
                public void onAdExpanded(Ad ad) {
                    Logger.debug("onAdExpanded");
                    if (baseListener != null) {
                        baseListener.onAdOpened();
                    }
                }

                @Override
                public void onAdFailedToLoad(Ad ad, AdError adError) {
                    if (AmazonInterstitialAdapter.this.loadCallback != null) {
                        AmazonInterstitialAdapter.this.loadCallback.onError(adInfo.getAdKey(),
                                "AmazonInterstitialAdapter failed with code: " + adError.getCode() + " message: " + adError.getMessage());
                    }
                }

                @Override
                public void onAdLoaded(Ad ad, AdProperties adProperties) {
                    if (AmazonInterstitialAdapter.this.loadCallback != null) {
                        AmazonInterstitialAdapter.this.loadCallback.onLoaded(adInfo.getAdKey());
                    }
                }
            });
        }
        interstitialAd.loadAd();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.showAd();
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
