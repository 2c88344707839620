/*
 * Loads a GDT banner into a BannerView tied to an Activity. newInstance rejects contexts that are
 * not an Activity. loadAd validates appId and placementId, creates the view and its listener on
 * the first load, then marks the request and loads. The listener reports to the latest stored
 * callback and updates loading and loadedTime. destroy frees the view, so the following load
 * starts over.
 */
package com.up.ads.adapter.banner.platforms;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.tool.Logger;

public class GdtBannerAdapter extends BannerAdapter {
    private BannerView bannerView;
    private Activity activity;
    /**
     * Read by the listener made on the first load, so each later load's callback has to be stored
     * here before loadAD runs.
     */
    private BannerLoadCallback loadCallback;

    /**
     * Logs and returns null for a context that is not an Activity; the factory passes that null
     * on.
     */
    public static GdtBannerAdapter newInstance(Context context) {
        if(!(context instanceof Activity))
        {
            Logger.error("GdtBannerAdapter newInstance: context is not activity", null);
            return null;
        }

        return new GdtBannerAdapter(context);
    }

    /**
     * Casts without a check, so calling this directly with a non-Activity context throws
     * ClassCastException.
     */
    public GdtBannerAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public String getPlatformName() {
        return AdPlatform.GDT.getPlatformName();
    }

    @Override
    public void loadAd(BannerLoadCallback callback) {
        if(mAffInfo == null)
        {
            Logger.warn("GdtBannerAdapter mAffInfo == null");
            return;
        }

        // Both values are required. They are passed to BannerView as appId first, then
        // placementId.
        if(TextUtils.isEmpty(mAffInfo.appId) || TextUtils.isEmpty(mAffInfo.placementId))
        {
            Logger.warn("GdtBannerAdapter 配置有错，请检查配置参数");
            return;
        }

        // The view and its listener are created only on the first load. The listener reads the
        // callback of the latest load from the field.
        this.loadCallback = callback;
        if (this.bannerView == null) {
            // ADSize.BANNER is used whatever mAdType holds.
            this.bannerView = new BannerView(activity, ADSize.BANNER, mAffInfo.appId, mAffInfo.placementId);
            //30秒间隔刷新
            this.bannerView.setRefresh(30);
            this.bannerView.setADListener(new AbstractBannerADListener() {

                @Override
                public void onNoAD(AdError adError) {
                    loading = false;
                    if (loadCallback != null) {
                        String message = "GdtBannerAdapter failed with message: " + adError.getErrorMsg();
                        loadCallback.onError(message);
                    }
                }
                @Override
                public void onADReceiv() {
                    loadedTime = System.currentTimeMillis();
                    loading = false;
                    if (loadCallback != null) {
                        loadCallback.onLoaded();
                    }
                }

                // Clicks go to the listener from setListener, not to the load callback.
                @Override
                public void onADClicked() {
                    if (listener != null) {
                        listener.onClicked();
                    }
                }
            });
        }
        // loading is set before loadAD, so the listener's reset to false happens after it.
        markRequested();
        this.bannerView.loadAD();
    }

    @Override
    public View getView() {
        return this.bannerView;
    }

    /**
     * Destroys the view, which stops its refresh; the next load makes a new one.
     */
    @Override
    public void destroy() {
        loading = false;
        if (this.bannerView != null) {
            this.bannerView.destroy();
            this.bannerView = null;
        }
    }
}
