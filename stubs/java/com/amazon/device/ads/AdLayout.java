// Stand-in for the Amazon Mobile Ads SDK's AdLayout (com.amazon.device.ads), for building and running without the real SDK.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {

    private final AdSize adSize;
    private AdListener listener;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub requests and renders nothing: any non-empty app key gives onAdLoaded.
     */
    public void loadAd() {
        final String appKey = AdRegistration.getAppKey();
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = listener;
            if (l == null) {
                return;
            }
            if (!TextUtils.isEmpty(appKey)) {
                l.onAdLoaded(this, new AdProperties());
            } else {
                l.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.REQUEST_ERROR, "empty app key"));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
