/*
 * Loads an AppLovin banner or MREC on a task queued through Helper.addToSingleThread. loadAd
 * stores the callback in a field and returns at once. The queued task sets user consent from the
 * privacy manager, obtains the SDK instance and replaces the view with a new one sized for
 * mAdType. It then wires load and click listeners that read that field, and requests an ad.
 * getView returns whatever view the task last created, and destroy releases it.
 */
package com.up.ads.adapter.banner.platforms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

public class AppLovinBannerAdapter extends BannerAdapter {
    private AppLovinAdView adView;
    /**
     * Shared by the queued task and the listeners. A later loadAd therefore redirects the results
     * of an earlier, still running load to the newer callback.
     */
    private BannerLoadCallback callback;

    @Override
    public String getPlatformName() {
        return AdPlatform.APPLOVIN.getPlatformName();
    }

    @Override
    public void loadAd(final BannerLoadCallback callback) {
        // The null check runs on the caller's thread, but mAffInfo is read again inside the task,
        // so a setAffInfo call in between changes what the task sees.
        if(mAffInfo == null)
        {
            Logger.warn("ApplovinBannerAdapter mAffInfo == null");
            return;
        }
        this.callback = callback;
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                // Any Throwable in here is caught and reported to the callback as an error.
                try {
                    Context context = UPAdsSdk.getContext();
                    AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context), context);
                    String sdkKey = mAffInfo.sdkKey;
                    // A non-empty sdkKey is used as the SDK key. Otherwise the key comes from
                    // AppLovinSdkUtils.retrieveSdkKey.
                    AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(TextUtils.isEmpty(sdkKey) ? AppLovinSdkUtils.retrieveSdkKey(context) : sdkKey,
                            new AppLovinSdkSettings(), context);

                    // If getInstance returns null, nothing further happens: no request is marked
                    // and the callback is not invoked.
                    if(appLovinSdk != null) {
                        // Unlike the other adapters, a new view replaces the field on every load;
                        // the replaced view is destroyed. MREC is sized from its dp width and
                        // height. BANNER takes the full width and the banner's dp height.
                        if (adView != null && (mAdType == AdType.RECTANGLE || mAdType == AdType.BANNER)) {
                            adView.destroy();
                        }
                        // For a type other than RECTANGLE or BANNER no view is created. An
                        // existing view is reloaded as it is, and with no view the load ends
                        // silently with no callback.
                        if (mAdType == AdType.RECTANGLE) {
                            adView = new AppLovinAdView(appLovinSdk, AppLovinAdSize.MREC, context);
                            // dpToPx converts the SDK's dp size to pixels; for example, a 300 dp
                            // width at density 2 becomes 600 px.
                            adView.setLayoutParams(new FrameLayout.LayoutParams(AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.MREC.getWidth()),
                                    AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.MREC.getHeight())));
                        } else if (mAdType == AdType.BANNER) {
                            adView = new AppLovinAdView(appLovinSdk, AppLovinAdSize.BANNER, context);
                            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.BANNER.getHeight())));
                        }

                        if (adView != null) {
                            adView.setAdLoadListener(new AppLovinAdLoadListener() {
                                @Override
                                public void adReceived(AppLovinAd appLovinAd) {
                                    loadedTime = System.currentTimeMillis();
                                    loading = false;
                                    if (AppLovinBannerAdapter.this.callback != null) {
                                        AppLovinBannerAdapter.this.callback.onLoaded();
                                    }
                                }

                                @Override
                                public void failedToReceiveAd(int errorCode) {
                                    loading = false;
                                    if (AppLovinBannerAdapter.this.callback != null) {
                                        String message = "ApplovinBannerAdapter failed with code: " + errorCode;
                                        AppLovinBannerAdapter.this.callback.onError(message);
                                    }
                                }
                            });

                            // Clicks go to the listener set through setListener, not to the load
                            // callback.
                            adView.setAdClickListener(new AppLovinAdClickListener() {
                                @Override
                                public void adClicked(AppLovinAd appLovinAd) {
                                    if (listener != null) {
                                        listener.onClicked();
                                    }
                                }
                            });
                            // markRequested runs on the task thread and only once a view exists,
                            // so isLoading stays false until the task reaches this point.
                            markRequested();
                            adView.loadNextAd();
                        }
                    }
                } catch (Throwable t) {
                    // The error path also clears loading, so a failure before the request never
                    // leaves the adapter marked busy.
                    loading = false;
                    if (AppLovinBannerAdapter.this.callback != null) {
                        AppLovinBannerAdapter.this.callback.onError("ApplovinBannerAdapter failed with throwable: " + t.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public View getView() {
        return adView;
    }

    /**
     * Clears the view, but a task queued before this call can still create a new one afterwards.
     */
    @Override
    public void destroy() {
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
