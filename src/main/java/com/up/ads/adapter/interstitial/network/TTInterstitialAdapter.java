/*
 * Adapter for TT interaction (interstitial) ads that needs an Activity. create() returns null for
 * any other Context, and the activity is used to configure the SDK manager, create the ad native
 * and show the ad. load() checks appId and slotId, sets the app id and package name on the
 * manager, builds an AdSlot, clears ready and requests an ad. On success the listener stores the
 * ad, sets ready, reports onLoaded and wires click, show and dismiss events to baseListener.
 * show() displays only when isReady() and then clears ready, so each loaded ad is shown at most
 * once.
 */
package com.up.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Logger;

public class TTInterstitialAdapter extends InterstitialBaseAdapter {

    private Activity activity;
    private LoadCallback loadCallback;
    /**
     * ready is set true only in onInteractionAdLoad and is cleared when a load starts and after
     * each show.
     */
    private boolean ready = false;
    private TTInteractionAd interactionAd;

    private TTInterstitialAdapter(Context context) {
        this.activity = (Activity) context;
    }

    public static TTInterstitialAdapter create(Context context) {
        // Callers must handle a null adapter, which is returned for an application or service
        // Context.
        if (!(context instanceof Activity)) {
            Logger.error("TTInterstitialAdapter newInstance: context is not activity", null);
            return null;
        }
        return new TTInterstitialAdapter(context);
    }

    @Override
    public String getType() {
        return AdPlatform.TOUTIAO.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // A finishing activity blocks readiness so that the ad is not shown over a screen that is
        // going away.
        return interactionAd != null && ready && activity != null && !activity.isFinishing();
    }

    @Override
    public void load(LoadCallback callback) {
        // Both guards return silently, without calling the callback.
        if (adInfo == null) {
            Logger.warn("TTInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.appId) || TextUtils.isEmpty(adInfo.slotId)) {
            Logger.warn("TTInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        loadCallback = callback;
        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(activity);
        ttAdManager.setAppId(adInfo.appId);
        ttAdManager.setName(activity.getPackageName());
        TTAdNative ttAdNative = ttAdManager.createAdNative(activity);

        // getDmWidth returns a String, so it is parsed with Integer.parseInt; a non-numeric value
        // throws NumberFormatException out of load().
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adInfo.slotId)
                .setImageAcceptedSize(Integer.parseInt(DeviceInfoHelper.getDmWidth(activity)), Integer.parseInt(DeviceInfoHelper.getDmWidth(activity))).build();
        // ready is cleared before the request, so a previously loaded ad no longer counts as ready
        // while the new one loads.
        ready = false;
        ttAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String message) {
                // An error leaves ready false and keeps any earlier interactionAd, so isReady()
                // stays false until a later load succeeds.
                if (loadCallback != null)
                    loadCallback.onError(adInfo.getKey(), "TTInterstitialAdapter failed with message: " + message);
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ad) {
                interactionAd = ad;
                ready = true;
                if (loadCallback != null)
                    loadCallback.onLoaded(adInfo.getKey());
                ad.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (baseListener != null)
                            baseListener.onAdClicked();
                    }

                    @Override
                    public void onAdShow() {
                        if (baseListener != null)
                            baseListener.onAdOpened();
                    }

                    @Override
                    public void onAdDismiss() {
                        if (baseListener != null)
                            baseListener.onAdClosed();
                    }
                });
            }
        });
    }

    @Override
    public void show() {
        if (isReady()) {
            interactionAd.showInteractionAd(activity);
            // ready is cleared right after showing, so a second show() does nothing until another
            // load completes.
            ready = false;
        }
    }

    @Override
    public void destroy() {
        if (interactionAd != null) {
            // ready is not reset here, but the null ad alone makes isReady() false.
            interactionAd.setAdInteractionListener(null);
            interactionAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
