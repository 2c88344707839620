// Stand-in for the GDT (Tencent) SDK's InterstitialAD (com.qq.e.ads.interstitial), for building and running without the real SDK.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

/**
 * Fakes a GDT interstitial with no ad request or window, unlike the real SDK: non-empty ids load,
 * and a show after a load posts opened, then closed.
 */
public class InterstitialAD {

    private final String appId;
    private final String posId;
    private AbstractInterstitialADListener listener;
    private boolean loaded;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId);
            AbstractInterstitialADListener l = listener;
            if (l == null) {
                return;
            }
            if (loaded) {
                l.onADReceive();
            } else {
                l.onNoAD(new AdError("empty app id or position id"));
            }
        });
    }

    public void showAsPopupWindow() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            AbstractInterstitialADListener l = listener;
            if (l != null) {
                l.onADOpened();
                l.onADClosed();
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
