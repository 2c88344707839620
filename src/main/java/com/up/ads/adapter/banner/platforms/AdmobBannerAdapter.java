/*
 * Loads and shows a Google AdMob banner through a single AdView that is kept across loads. loadAd
 * checks the config, builds a request and creates the view on first use. It then attaches a fresh
 * listener that reports to the given callback and updates the shared loading and loadedTime state,
 * and starts the request. getView hands back the same view, and destroy releases it.
 */
package com.up.ads.adapter.banner.platforms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;

/**
 * admob banner
 */
public class AdmobBannerAdapter extends BannerAdapter {
    private AdView adView;

    @Override
    public String getPlatformName() {
        return AdPlatform.ADMOB.getPlatformName();
    }

    @Override
    public void loadAd(final BannerLoadCallback loadCallback) {
        // An absent config or an empty affKey returns silently: the callback is never invoked and
        // loading stays as it was.
        if(mAffInfo == null)
        {
            Logger.warn("AdmobBannerAdapter mAffInfo == null");
            return;
        }

        if(TextUtils.isEmpty(mAffInfo.affKey))
        {
            Logger.warn("AdmobBannerAdapter 配置有错，请检查配置参数");
            return;
        }

        Bundle extra = new Bundle();
        // Without privacy consent the request carries npa=1, AdMob's flag for non-personalized
        // ads.
        if (!AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext())) {
            extra.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extra)
                .build();

        // The view is created once and reused by later loads. Its unit id and size are fixed at
        // creation, so changes to affKey or the ad type take effect only after destroy()
        // clears the view.
        if(adView == null)
        {
            adView = new AdView(UPAdsSdk.getContext());
            adView.setAdUnitId(mAffInfo.affKey);

            if(mAdType == AdType.RECTANGLE) {
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            }
            else if(mAdType == AdType.BANNER){
                adView.setAdSize(AdSize.BANNER);
            }
            else {
                adView.setAdSize(AdSize.SMART_BANNER);
            }
        }

        // A new listener is set on each load, so only the latest callback hears results; the
        // result of an earlier pending load also goes to the newest callback.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadedTime = System.currentTimeMillis();
                loading = false;
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loading = false;
                if (loadCallback != null) {
                    String message = "AdmobBannerAdapter failed with code: " + errorCode;
                    loadCallback.onError(message);
                }
            }

            // Leaving the app is the only event here that is forwarded to the listener as a click.
            @Override
            public void onAdLeftApplication() {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
        // loading is set before the request starts, so the listener's reset to false comes after
        // it.
        markRequested();
        adView.loadAd(adRequest);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        // Failures while destroying are swallowed; the field is cleared only if adView.destroy()
        // returns normally.
        try {
            loading = false;
            if(adView != null)
            {
                adView.destroy();
                adView = null;
            }
        } catch (Throwable t) {

        }
    }
}
