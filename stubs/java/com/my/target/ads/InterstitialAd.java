// Stand-in for the myTarget SDK's InterstitialAd class (com.my.target.ads), for building and running without the real SDK.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Fakes a myTarget interstitial with no ad request, unlike the real SDK: any positive slot id
 * loads, and a show without a load does nothing.
 */
public class InterstitialAd {

    private final int slotId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        post(() -> {
            if (slotId > 0) {
                loaded = true;
                if (listener != null) {
                    listener.onLoad(this);
                }
            } else if (listener != null) {
                listener.onNoAd("invalid slot id " + slotId, this);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(() -> {
            if (listener == null) {
                return;
            }
            listener.onDisplay(this);
            listener.onVideoCompleted(this);
            listener.onDismiss(this);
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }
}
