/*
 * Loads and shows a GDT (com.qq.e) interstitial as a popup window over the Activity it was created
 * with. create returns null for a non-Activity context. load checks appId and placementId, then on
 * a single background thread reuses one InterstitialAD per adapter and requests a new ad. The
 * adReceived flag, set by the SDK listener and cleared on each load and after each show, gates
 * isReady, so each received ad can be shown once.
 */
package com.up.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

public class GdtInterstitialAdapter extends InterstitialBaseAdapter {
    /**
     * Cast from the creating context; create ensures that it is an Activity.
     */
    private Activity activity;
    private LoadCallback loadCallback;
    private InterstitialAD gdtAd;
    // 广告是否准备就绪
    private boolean adReceived = false;

    /**
     * Receiving an ad marks it ready before reporting it; a no-ad result goes to loadCallback, and
     * display events go to baseListener.
     */
    AbstractInterstitialADListener adListener = new AbstractInterstitialADListener() {
        @Override
        public void onADReceive() {
            adReceived = true;
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getAdKey());
            }
        }

        @Override
        public void onNoAD(AdError error) {
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getAdKey(), "GdtInterstitialAdapter failed with code: " + error.getErrorMsg());
            }
        }

        @Override
        public void onADOpened() {
            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }

        @Override
        public void onADClosed() {
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void onADClicked() {
            if (baseListener != null) {
                baseListener.onAdClicked();
            }
        }
    };

    private GdtInterstitialAdapter(Context context) {
        // Only reached through create, which has already rejected contexts that are not an
        // Activity.
        this.activity = (Activity) context;
    }

    public static GdtInterstitialAdapter create(Context context) {
        if (context instanceof Activity == false) {
            Logger.error("GdtInterstitialAdapter newInstance: context is not activity", null);
            return null;
        }

        return new GdtInterstitialAdapter(context);
    }

    @Override
    public void recycleForPreload(){
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public void destroy() {
        if (gdtAd != null) {
            gdtAd.setADListener(null);
            gdtAd.destroy();
            gdtAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.GDT.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Not ready when there is no ad object, no ad received since the last load or show, or the
        // Activity is gone or finishing; otherwise the config check decides.
        if (gdtAd == null || !adReceived || activity == null || activity.isFinishing()) {
            return false;
        }

        return AdConfigChecker.canShowGdt();
    }

    @Override
    public void load(LoadCallback callback) {
        if (adInfo == null) {
            Logger.warn("GdtInterstitialAdapter mAffInfo == null");
            return;
        }
        // Both ids are required; when either is missing, the method returns without calling the
        // callback.
        if (TextUtils.isEmpty(adInfo.appId) || TextUtils.isEmpty(adInfo.placementId)) {
            Logger.warn("GdtInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;

        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The SDK object is created once and reused by later loads; only destroy
                    // clears it.
                    if (gdtAd == null) {
                        gdtAd = new InterstitialAD(activity, adInfo.appId, adInfo.placementId);
                        gdtAd.setADListener(adListener);
                    }
                    // Reset before every request so that an ad from an earlier round does not
                    // count as ready while the new one loads.
                    adReceived = false;
                    gdtAd.loadAD();
                } catch (final Throwable t) {
                    if (loadCallback != null) {
                        loadCallback.onError(adInfo.getAdKey(), "GdtInterstitialAdapter failed with throwable: " + t.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        if (isReady()) {
            gdtAd.showAsPopupWindow();
            // Cleared after showing, so isReady is false until the next ad is received.
            adReceived = false;
        }
    }
}
