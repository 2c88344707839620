/*
 * Base class for the per-platform banner adapters. It holds the state they share: ad type, config,
 * click listener, the loading flag and the request and load timestamps. Subclasses call
 * markRequested just before starting a platform request, then set loadedTime and clear loading
 * from their result callbacks.
 */
package com.up.ads.adapter.banner.platforms;

import android.util.DisplayMetrics;
import android.view.View;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.Logger;

/**
 * 综合广告管理管理接口
 */
public abstract class  BannerAdapter {

    protected AdType mAdType = AdType.BANNER;
    protected AdConfig2 mAffInfo;
    protected BannerListener listener;
    protected boolean loading;
    protected long loadedTime;
    protected long requestTime;

    /**
     * Rounds dp times screen density; for example, 50 dp at density 1.5 gives 75 px.
     */
    protected int dpToPx(int dp) {
        DisplayMetrics metrics = UPAdsSdk.getContext().getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    //平台名称
    public abstract String getPlatformName();

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    //加载广告
    public abstract void loadAd(BannerLoadCallback callback);

    public void setAdType(AdType adType) {
        mAdType = adType;
    }

    public void setAffInfo(AdConfig2 info){
        mAffInfo = info;
    }

    //获取广告页面
    public abstract View getView();

    //资源释放
    public abstract void destroy();

    public void markRequested() {
        requestTime = System.currentTimeMillis();
        loading = true;
    }

    /**
     * A request older than 60 seconds counts as finished. For example, a request made at t=0 that
     * is still flagged at t=61 s makes this return false and clears the flag.
     */
    public boolean isLoading() {
        if (System.currentTimeMillis() - requestTime > 60 * 1000) {
            loading = false;
        }
        return loading;
    }

    public void resetLoading() {
        loading = false;
    }

    public AdConfig2 getAffInfo(){
        return mAffInfo;
    }

    /**
     * True once any load has succeeded. loadedTime is never set back to zero here or in the
     * adapters, so this stays true after destroy.
     */
    public boolean isValid() {
        boolean valid = loadedTime != 0;
        Logger.debug("BannerAdapter isValid: " + valid);
        return valid;
    }
}
