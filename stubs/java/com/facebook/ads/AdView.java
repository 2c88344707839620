// Stand-in for the Facebook Audience Network SDK's AdView (com.facebook.ads), for building and running without the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setOnClickListener(v -> {
            if (loaded && adListener != null) {
                adListener.onAdClicked(this);
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Any non-empty placement id loads at once with no network request, and onLoggingImpression is
     * never called.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            AdListener l = adListener;
            if (l == null) {
                return;
            }
            if (loaded) {
                l.onAdLoaded(this);
            } else {
                l.onError(this, new AdError("empty placement id"));
            }
        });
    }

    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
