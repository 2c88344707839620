/*
 * Loads a Toutiao banner and wraps its view in a RelativeLayout, which getView returns. Each
 * loadAd validates the config, sets the app id and name on the TTAdManager, asks for a banner with
 * an AdSlot and marks the request. On success the banner gets a 30 second slide interval and a
 * click listener and is placed, centered, in a new container. The callback is then told the ad
 * loaded. Nothing but the container is kept between loads.
 */
package com.up.ads.adapter.banner.platforms;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.tool.Logger;

public class ToutiaoBannerAdapter extends BannerAdapter{
    private Activity activity;
    private RelativeLayout container;
    /**
     * Logs and returns null when the context is not an Activity, because createAdNative is given
     * that Activity.
     */
    public static ToutiaoBannerAdapter newInstance(Context context) {
        if(!(context instanceof Activity))
        {
            Logger.error("TTBannerAdapter newInstance: context is not activity", null);
            return null;
        }

        return new ToutiaoBannerAdapter(context);
    }

    /**
     * The cast is unchecked; a direct call with another kind of context throws ClassCastException.
     */
    public ToutiaoBannerAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public String getPlatformName() {
        return AdPlatform.TOUTIAO.getPlatformName();
    }

    @Override
    public void loadAd(final BannerLoadCallback loadCallback) {
        if(mAffInfo == null)
        {
            Logger.warn("TTBannerAdapter mAffInfo == null");
            return;
        }

        // appId is used as the app id and slotId as the code id. Both are required.
        if(TextUtils.isEmpty(mAffInfo.appId) || TextUtils.isEmpty(mAffInfo.slotId))
        {
            Logger.warn("TTBannerAdapter 配置有错，请检查配置参数");
            return;
        }

        //step1:初始化sdk
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(UPAdsSdk.getContext());
        // The app id and package name are set again on every load.
        ttAdManager.setAppId(mAffInfo.appId);
        ttAdManager.setName(UPAdsSdk.getContext().getPackageName());
        //step3:创建TTAdNative对象,用于调用广告请求接口
        TTAdNative ttAdNative = ttAdManager.createAdNative(activity);
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mAffInfo.slotId).setImageAcceptedSize(640, 100)
                .build();

        // Marked after the slot is built but before the request is sent, so the listener's resets
        // come after it.
        markRequested();
        ttAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                if (loadCallback != null) {
                    String error = "TTBannerAdapter failed with message: " + message;
                    loadCallback.onError(error);
                }
            }

            @Override
            public void onBannerAdLoad(final TTBannerAd ad) {
                // A null ad or a null banner view is reported as an error rather than as a load.
                View bannerView = ad != null ? ad.getBannerView() : null;
                if (ad == null || bannerView == null) {
                    loading = false;
                    if (loadCallback != null) {
                        loadCallback.onError("TTBannerAdapter failed with message: load return null");
                    }
                    return;
                }
                //设置广告互动监听回调
                ad.setSlideIntervalTime(30 * 1000);
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (listener != null) {
                            listener.onClicked();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }
                });
                // 320x50 dp; at density 2 this is 640x100 px, the same size as the image asked for
                // in the AdSlot.
                int width = dpToPx(320);
                int height = dpToPx(50);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
                // A new container replaces the old one on each success, so getView returns null
                // until the first load succeeds.
                container = new RelativeLayout(UPAdsSdk.getContext());
                p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                container.removeAllViews();
                container.addView(bannerView, p);

                loadedTime = System.currentTimeMillis();
                loading = false;
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            }
        });
    }

    @Override
    public View getView() {
        return container;
    }

    /**
     * Only the loading flag is cleared; the container is kept, and getView still returns it.
     */
    @Override
    public void destroy() {
        loading = false;
    }
}
