// Stand-in for the AdMob SDK's AdView (com.google.android.gms.ads), for building and running without the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && adListener != null) {
                adListener.onAdLeftApplication();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request and ad size are ignored and a missing unit id gives onAdFailedToLoad, whereas
     * the real AdView throws IllegalStateException when they are unset before loadAd.
     */
    public void loadAd(AdRequest request) {
        final String unitId = adUnitId;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(unitId);
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
