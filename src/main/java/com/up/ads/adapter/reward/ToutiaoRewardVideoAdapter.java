/*
 * Puts the bytedance openadsdk reward video behind BaseRewardAdapter, and only for an Activity
 * context. load checks adInfo, sets up the SDK manager and asks for a reward video sized to the
 * screen. The loaded-ad callback stores the ad and hooks its show, click and close events to
 * baseListener, while the cached callback sets the loaded flag and reports onLoaded. isReady needs
 * the ad, that flag and an Activity that is not finishing, and show clears the flag so each
 * display needs a new load.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Logger;

public class ToutiaoRewardVideoAdapter extends BaseRewardAdapter {

    /**
     * Set when the SDK delivers an ad and cleared by destroy.
     */
    private TTRewardVideoAd rewardVideoAd;
    private Activity activity;
    private LoadCallback loadCallback;
    /**
     * True only from onRewardVideoCached until the next load or show, so isReady stays false while
     * a video is still downloading.
     */
    private boolean loaded = false;

    private ToutiaoRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    /**
     * Returns null for a non-Activity context, which callers must check; the constructor's cast
     * depends on this check.
     */
    public static ToutiaoRewardVideoAdapter create(Context context) {

        if (!(context instanceof Activity)) {
            Logger.error("TTRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }

        return new ToutiaoRewardVideoAdapter(context);
    }

    @Override
    public void destroy() {
        if (rewardVideoAd != null) {
            // Detaching the listener stops events of the old ad from reaching baseListener after
            // destroy.
            rewardVideoAd.setRewardAdInteractionListener(null);
            rewardVideoAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.TOUTIAO.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return (rewardVideoAd != null && loaded && activity != null && !activity.isFinishing());
    }

    @Override
    public void load(final LoadCallback callback) {

        // An incomplete config returns without calling the callback, so neither onLoaded nor
        // onError is reported.
        if (adInfo == null) {
            Logger.warn("TTRewardVideoAdapter mAffInfo == null");
            return;
        }

        if (TextUtils.isEmpty(adInfo.appId) || TextUtils.isEmpty(adInfo.slotId)) {
            Logger.warn("TTRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(this.activity);
        ttAdManager.setAppId(adInfo.appId);
        ttAdManager.setName(activity.getPackageName());
        TTAdNative adNative = ttAdManager.createAdNative(this.activity);
        // The accepted size is the screen's width and height; parseInt throws if the helper
        // returns a non-numeric string.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adInfo.slotId)
                .setImageAcceptedSize(Integer.parseInt(DeviceInfoHelper.getDmWidth(activity)), activity.getResources().getDisplayMetrics().heightPixels)
                .build();
        // Reset before the request so an earlier cached ad cannot count as ready while a new one
        // loads.
        loaded = false;
        super.markLoadStart();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {

                // A failed request reports the SDK message and leaves loaded false.
                if (loadCallback != null) {
                    loadCallback.onError(adInfo.getId(), "TTRewardVideoAdapter failed with message: " + message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad is kept but not yet reported; readiness waits for onRewardVideoCached.
                rewardVideoAd = ad;

                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {

                        if (baseListener != null) {
                            baseListener.onAdOpened();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {

                        if (baseListener != null) {
                            baseListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdClose() {

                        if (baseListener != null) {
                            baseListener.onAdClosed();
                        }
                    }

                    // Video completion and reward verification are not forwarded, so baseListener
                    // gets no reward event from this adapter.
                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                // This is where the ad counts as loaded: load timing ends and the callback hears
                // onLoaded.
                loaded = true;
                ToutiaoRewardVideoAdapter.super.markLoadEnd();

                if (loadCallback != null){
                    loadCallback.onLoaded(adInfo.getId());
                }
            }
        });
    }

    @Override
    public void show() {
        if (isReady()) {
            rewardVideoAd.showRewardVideoAd(activity);
            // Cleared after showing so the same ad is not shown twice until load runs again.
            loaded = false;
        }
    }

    /**
     * Neither preload hook does anything for this platform.
     */
    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
