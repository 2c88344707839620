/*
 * Loads and shows an in-house interstitial through InnerInterstitialManager. Each load builds a
 * new manager from the ad's raw JSON config and unit key, and its listener sends load results to
 * the callback passed in and display events to baseListener. show passes the adapter's request id
 * along to the manager, and destroy releases the manager and detaches its listener.
 */
package com.up.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.interstitial.inner.InnerInterstitialListener;
import com.up.ads.adapter.interstitial.inner.InnerInterstitialManager;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Logger;

/**
 * Interstitial  适配器
 */
public class InnerInterstitialAdapter extends InterstitialBaseAdapter {

    private InnerInterstitialManager innerAd;

    private InnerInterstitialAdapter(Context context) {
    }

    public static InnerInterstitialAdapter create(Context context) {
        return new InnerInterstitialAdapter(context);
    }

    @Override
    public void recycleForPreload(){
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public String getType() {
        return AdPlatform.INNER.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Ready only while a manager exists and that manager reports itself ready.
        return innerAd != null && innerAd.isReady();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        if (adInfo == null) {
            Logger.warn("InnerInterstitialAdapter mAffInfo == null");
            return;
        }
        // Both the raw JSON config and the unit key are required; when either is missing, load
        // returns without a callback.
        if (TextUtils.isEmpty(adInfo.rawJson) || TextUtils.isEmpty(adInfo.affKey)) {
            Logger.warn("InnerInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        // A fresh manager is made on each load, and the field simply takes the new one.
        innerAd = new InnerInterstitialManager(UPAdsSdk.getContext());
        innerAd.setAdConfig(adInfo.rawJson);
        innerAd.setUnitId(adInfo.affKey);
        innerAd.setListener(new InnerInterstitialListener() {
            @Override
            public void onLoaded() {
                if (loadCallback != null) {
                    loadCallback.onLoaded(adInfo.getAdKey());
                }
            }

            @Override
            public void onLoadFailed(int code) {
                if (loadCallback != null) {
                    loadCallback.onError(adInfo.getAdKey(), "InnerInterstitialAdapter failed with code: " + code);
                }
            }

            @Override
            public void onOpened() {
                if (baseListener != null) {
                    baseListener.onAdOpened();
                }
            }

            @Override
            public void onClosed() {
                if (baseListener != null) {
                    baseListener.onAdClosed();
                }
            }

            @Override
            public void onClicked() {
                if (baseListener != null) {
                    baseListener.onAdClicked();
                }
            }
        });
        innerAd.loadAd();
    }

    @Override
    public void show() {
        if (isReady()) {
            // The request id goes to the manager along with the show request.
            innerAd.show(getRequestId());
        }
    }

    @Override
    public void destroy() {
        if (innerAd != null) {
            innerAd.destroy();
            innerAd.setListener(null);
            innerAd = null;
        }
    }
}
