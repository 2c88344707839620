/*
 * Adapter for TT full-screen video ads, built the same way as the TT interaction adapter and
 * needing an Activity from create(). load() checks appId and slotId, configures the SDK manager,
 * builds an AdSlot sized from the screen, clears ready and requests a full-screen video. On load
 * the listener stores the ad, sets ready, reports onLoaded and maps show, bar click and close
 * events to baseListener. Video completion, skip and the cached callback are received but ignored.
 * show() displays only when ready and clears the flag, so each loaded ad is shown once.
 */
package com.up.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Logger;

public class TTVideoInterstitialAdapter extends InterstitialBaseAdapter {

    private Activity activity;
    private LoadCallback loadCallback;
    private boolean ready = false;
    private TTFullScreenVideoAd fullScreenVideoAd;

    private TTVideoInterstitialAdapter(Context context) {
        this.activity = (Activity) context;
    }

    /**
     * Returning null for a non-Activity Context keeps the cast in the constructor from failing.
     */
    public static TTVideoInterstitialAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            Logger.error("TTVideoInterstitialAdapter newInstance: context is not activity", null);
            return null;
        }
        return new TTVideoInterstitialAdapter(context);
    }

    @Override
    public String getType() {
        return AdPlatform.TOUTIAO_V.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Readiness needs a loaded ad, an unshown load and a live activity.
        return fullScreenVideoAd != null && ready && activity != null && !activity.isFinishing();
    }

    @Override
    public void load(LoadCallback callback) {
        // Both guards return without reporting through the callback.
        if (adInfo == null) {
            Logger.warn("TTVideoInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.appId) || TextUtils.isEmpty(adInfo.slotId)) {
            Logger.warn("TTVideoInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        loadCallback = callback;
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(activity);
        ttAdManager.setAppId(adInfo.appId);
        ttAdManager.setName(activity.getPackageName());
        TTAdNative ttAdNative = ttAdManager.createAdNative(activity);

        // The width comes from getDmWidth parsed as an int and the height from the display
        // metrics. For example, if getDmWidth returns "1080" and heightPixels is 1920, the slot
        // requests 1080 by 1920.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adInfo.slotId)
                .setImageAcceptedSize(Integer.parseInt(DeviceInfoHelper.getDmWidth(activity)), activity.getResources().getDisplayMetrics().heightPixels).build();
        // Clearing ready before the request stops an older ad from being shown while the new load
        // is pending.
        ready = false;
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // On error only the callback is told; fullScreenVideoAd keeps any earlier ad but
                // ready stays false.
                if (loadCallback != null)
                    loadCallback.onError(adInfo.getKey(), "TTVideoInterstitialAdapter failed with message: " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // ready is set as soon as the ad object arrives; onFullScreenVideoCached is not
                // waited for.
                fullScreenVideoAd = ad;
                ready = true;
                if (loadCallback != null)
                    loadCallback.onLoaded(adInfo.getKey());
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (baseListener != null)
                            baseListener.onAdOpened();
                    }

                    // The video bar click is the only event forwarded as a click.
                    @Override
                    public void onAdVideoBarClick() {
                        if (baseListener != null)
                            baseListener.onAdClicked();
                    }

                    @Override
                    public void onAdClose() {
                        if (baseListener != null)
                            baseListener.onAdClosed();
                    }

                    // Completion and skip are not forwarded; closing is reported only through
                    // onAdClose.
                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    @Override
    public void show() {
        if (isReady()) {
            fullScreenVideoAd.showFullScreenVideoAd(activity);
            // The flag is cleared after showing, so isReady() is false until the next successful
            // load.
            ready = false;
        }
    }

    @Override
    public void destroy() {
        if (fullScreenVideoAd != null) {
            // Only the listener is detached and the ad dropped; the null ad makes isReady() false
            // even though ready is not reset.
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(null);
            fullScreenVideoAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
