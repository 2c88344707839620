// Stand-in for the Toutiao (Pangle) SDK's TTBannerAd (com.bytedance.sdk.openadsdk), for building and running without the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TTBannerAd {

    private static final int INTERACTION_TYPE = 2;

    private final View bannerView;
    private AdInteractionListener listener;
    private int slideIntervalTime;

    TTBannerAd(Context context) {
        bannerView = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (listener != null) {
                    listener.onAdShow(this, INTERACTION_TYPE);
                }
            }
        };
        bannerView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, INTERACTION_TYPE);
            }
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    /**
     * The interval is only stored and never read here, so banners never rotate as they do in the
     * real SDK.
     */
    public void setSlideIntervalTime(int ms) {
        slideIntervalTime = ms;
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
