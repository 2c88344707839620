// Stand-in for the Unity Ads SDK's UnityBanners class (com.unity3d.services.banners), for building and running without the real SDK.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.unity3d.services.UnityServices;

/**
 * Nothing is fetched in this stub: an initialized service with a non-empty placement gets an empty
 * FrameLayout as its banner at once, while the real SDK loads ad content over the network.
 */
public class UnityBanners {

    private static IUnityBannerListener listener;

    public static void setBannerListener(IUnityBannerListener listener) {
        UnityBanners.listener = listener;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!UnityServices.isInitialized() || TextUtils.isEmpty(placementId)) {
                if (listener != null) {
                    listener.onUnityBannerError(placementId);
                }
                return;
            }
            FrameLayout banner = new FrameLayout(activity) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    if (listener != null) {
                        listener.onUnityBannerShow(placementId);
                    }
                }

                @Override
                protected void onDetachedFromWindow() {
                    super.onDetachedFromWindow();
                    if (listener != null) {
                        listener.onUnityBannerHide(placementId);
                    }
                }
            };
            banner.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onUnityBannerClick(placementId);
                }
            });
            if (listener != null) {
                listener.onUnityBannerLoaded(placementId, banner);
            }
        });
    }
}
