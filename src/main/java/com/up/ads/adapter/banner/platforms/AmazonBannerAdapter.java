/*
 * Loads an Amazon banner into an AdLayout that is created once and reused. Each loadAd validates
 * the config and registers appKey. It builds the layout on first use, with a size chosen from
 * mAdType, and replaces its listener so results reach the latest callback and update loading and
 * loadedTime. It then requests an ad. destroy releases the layout, so the next load builds a new
 * one.
 */
package com.up.ads.adapter.banner.platforms;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.Logger;

/**
 * amazon banner
 */
public class AmazonBannerAdapter extends BannerAdapter {
    private AdLayout adLayout;
    @Override
    public String getPlatformName() {
        return AdPlatform.AMAZON.getPlatformName();
    }

    @Override
    public void loadAd(final BannerLoadCallback loadCallback) {
        if(mAffInfo == null)
        {
            Logger.warn("AmazonBannerAdapter mAffInfo == null");
            return;
        }

        // Unlike the AdMob and Facebook adapters, this one needs appKey, not affKey; when it is
        // missing, loadAd returns without calling the callback.
        if(TextUtils.isEmpty(mAffInfo.appKey))
        {
            Logger.warn("AmazonBannerAdapter 配置有错，请检查配置参数");
            return;
        }

        // appKey is used as the app key and is set again on every load.
        AdRegistration.setAppKey(mAffInfo.appKey);

        if(adLayout == null)
        {
            // MATCH_PARENT layout params let the parent container decide how much room the ad
            // takes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Only RECTANGLE gets 300x250; every other type, including BANNER, gets 320x50. The
            // size is fixed when the layout is created.
            if(mAdType == AdType.RECTANGLE) {
                adLayout = new AdLayout(UPAdsSdk.getContext(), AdSize.SIZE_300x250);
            }
            else {
                adLayout = new AdLayout(UPAdsSdk.getContext(), AdSize.SIZE_320x50);
            }
            adLayout.setLayoutParams(lp);
        }

        adLayout.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                loadedTime = System.currentTimeMillis();
                loading = false;
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                loading = false;
                if (loadCallback != null) {
                    String message = "AmazonBannerAdapter failed with code: " + adError.getCode() + " message: " + adError.getMessage();
                    loadCallback.onError(message);
                }
            }

            // Expand, collapse and dismiss events are ignored, and no event in this listener is
            // forwarded to the click listener.
            @Override
            public void onAdExpanded(Ad ad) {

            }

            @Override
            public void onAdCollapsed(Ad ad) {

            }

            @Override
            public void onAdDismissed(Ad ad) {

            }
        });

        markRequested();
        adLayout.loadAd();
    }

    @Override
    public View getView() {
        return adLayout;
    }

    @Override
    public void destroy() {
        // Exceptions from destroy are swallowed; if adLayout.destroy() throws, the field keeps the
        // old layout.
        try {
            loading = false;
            if(adLayout != null)
            {
                adLayout.destroy();
                adLayout = null;
            }
        } catch (Throwable t) {

        }
    }
}
