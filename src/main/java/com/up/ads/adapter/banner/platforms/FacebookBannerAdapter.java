/*
 * Loads a Facebook Audience Network banner into an AdView created on the first load and reused
 * afterwards. loadAd validates the config, builds the view with a size picked from mAdType, and
 * swaps in a listener bound to the current callback. That listener updates loading and loadedTime
 * and forwards clicks; loadAd then marks the request and loads. destroy frees the view, so the
 * next load makes a new one.
 */
package com.up.ads.adapter.banner.platforms;

import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.Logger;

public class FacebookBannerAdapter extends BannerAdapter {
    private AdView adView;

    @Override
    public String getPlatformName() {
        return AdPlatform.FACEBOOK.getPlatformName();
    }

    @Override
    public void loadAd(final BannerLoadCallback loadCallback) {
        if(mAffInfo == null)
        {
            Logger.warn("FacebookBannerAdapter mAffInfo == null");
            return;
        }
        // affKey is the placement id, and it is required.
        if(TextUtils.isEmpty(mAffInfo.affKey))
        {
            Logger.warn("FacebookBannerAdapter 配置有错，请检查配置参数");
            return;
        }

        String placementId = mAffInfo.affKey;
        // Placement id and size are fixed when the view is made, so a changed affKey or type takes
        // effect only after destroy.
        if(adView == null)
        {
            if(mAdType == AdType.RECTANGLE) {
                adView = new AdView(UPAdsSdk.getContext(),
                        placementId,
                        AdSize.RECTANGLE_HEIGHT_250);
            }
            else if(mAdType == AdType.BANNER){
                adView = new AdView(UPAdsSdk.getContext(),
                        placementId,
                        AdSize.BANNER_HEIGHT_50);
            }
            else {
                // Any type other than RECTANGLE or BANNER uses the INTERSTITIAL size.
                adView = new AdView(UPAdsSdk.getContext(),
                        placementId,
                        AdSize.INTERSTITIAL);
            }
        }

        // Replaced on every load, so results always go to the most recent callback.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                loading = false;
                if (loadCallback != null) {
                    String message = "FacebookBannerAdapter failed with message: " + adError.getErrorMessage();
                    loadCallback.onError(message);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loadedTime = System.currentTimeMillis();
                loading = false;
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onClicked();
                }
            }

            // Impressions are ignored.
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        markRequested();
        adView.loadAd();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        // Unlike the AdMob, Amazon and AppLovin adapters, this destroy is not wrapped in try, so
        // an exception from adView.destroy() reaches the caller.
        loading = false;
        if(adView != null)
        {
            adView.destroy();
            adView = null;
        }
    }
}
