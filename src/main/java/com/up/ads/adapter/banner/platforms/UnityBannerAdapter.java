/*
 * Loads a Unity Ads banner for the placement in mAffInfo and hands back its view. When Unity
 * services are not yet initialized, loadAd sets pendingLoad and starts UnityMonetization
 * initialization. monetizationListener then either issues the deferred banner load once content is
 * ready or reports the initialization error, clearing pendingLoad either way. When services are
 * already initialized, loadAd loads the banner at once. bannerListener wraps the delivered view in
 * a 320x50 dp container, records loadedTime and reports to the stored loadCallback, while unload
 * and error events clear loading and report onError.
 */
package com.up.ads.adapter.banner.platforms;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.tool.Logger;

public class UnityBannerAdapter extends BannerAdapter {
    /**
     * Container built in onUnityBannerLoaded. It is null until a banner loads and again after
     * destroy, so getView returns null then.
     */
    private RelativeLayout bannerView;

    /**
     * newInstance only builds an adapter for an Activity context; calling the constructor directly
     * with any other Context throws ClassCastException.
     */
    private Activity activity;

    private BannerLoadCallback loadCallback;

    /**
     * Marks a load that is waiting for initialization to finish. The monetization callbacks clear
     * it, so a deferred load starts or fails at most once.
     */
    private boolean pendingLoad;

    /**
     * Returns null instead of an adapter when the context is not an Activity, so callers must
     * check the result.
     */
    public static UnityBannerAdapter newInstance(Context context) {
        if (context instanceof Activity) {
            return new UnityBannerAdapter(context);
        } else {
            Logger.e("UnityBannerAdapter newInstance: context is not activity", null);
            return null;
        }
    }

    public UnityBannerAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public String getPlatformName() {
        return AdPlatform.UNITY.getPlatformName();
    }

    @Override
    public void loadAd(BannerLoadCallback callback) {
        if (null == mAffInfo) {
            Logger.w("UnityBannerAdapter mAffInfo == null");
            return;
        }

        // affKey is used as the game ID for initialization and placementId as the banner
        // placement, so both must be non-empty.
        if (TextUtils.isEmpty(mAffInfo.affKey) || TextUtils.isEmpty(mAffInfo.placementId)) {
            Logger.w("UnityBannerAdapter 配置有错，请检查配置参数");
            return;
        }

        // Stored before either path because the listeners report to it later. A second loadAd
        // replaces it, so an earlier load then reports to the newer callback.
        this.loadCallback = callback;

        if (!UnityServices.isInitialized()) {
            pendingLoad = true;
            UnityMonetization.initialize(activity, mAffInfo.affKey, monetizationListener, false);
        } else {
            // The listener is set before loadBanner so the events of this load reach this adapter.
            markRequested();
            UnityServices.setDebugMode(false);
            UnityBanners.setBannerListener(bannerListener);
            UnityBanners.loadBanner(activity, mAffInfo.placementId);
        }
    }

    @Override
    public View getView() {
        return bannerView;
    }

    @Override
    public void destroy() {
        // Any Throwable from tearing down the view is swallowed, so destroy never throws.
        try {
            loading = false;
            if (bannerView != null) {
                bannerView.removeAllViews();
                bannerView = null;
            }
        } catch (Throwable t) {
        }
    }

    IUnityMonetizationListener monetizationListener = new IUnityMonetizationListener() {
        @Override
        public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
            Logger.d("UnityBannerAdapter onPlacementContentReady: " + placementId);
            // Ready events that arrive without a deferred load are only logged.
            if (pendingLoad) {
                pendingLoad = false;
                markRequested();
                UnityBanners.setBannerListener(bannerListener);
                UnityBanners.loadBanner(activity, mAffInfo.placementId);
            }
        }

        @Override
        public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {
        }

        @Override
        public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String message) {
            // A failed initialization ends the load it deferred.
            if (pendingLoad) {
                pendingLoad = false;
                if (loadCallback != null) {
                    loadCallback.onError("UnityBannerAdapter initialization failed: " + unityServicesError + " " + message);
                }
            }
        }
    };

    IUnityBannerListener bannerListener = new IUnityBannerListener() {
        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            Logger.d("UnityBannerAdapter onUnityBannerLoaded: " + placementId);
            // The banner is sized at 320x50 dp, converted by dpToPx. The same params are used at
            // both levels, so the inner layout is centered in bannerView at the same size.
            int adWidth = dpToPx(320);
            int adHeight = dpToPx(50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight);
            RelativeLayout layout = new RelativeLayout(UPAdsSdk.getContext());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout.removeAllViews();
            layout.addView(view, params);
            // Each loaded banner replaces bannerView with a new container; the previous one is not
            // cleared here.
            bannerView = new RelativeLayout(UPAdsSdk.getContext());
            bannerView.removeAllViews();
            bannerView.addView(layout, params);
            loading = false;

            loadedTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            // An unload is reported to loadCallback as a load error.
            loading = false;
            if (loadCallback != null) {
                loadCallback.onError("UnityBannerAdapter Unloaded with placementId: " + placementId);
            }
        }

        @Override
        public void onUnityBannerShow(String placementId) {
        }

        @Override
        public void onUnityBannerClick(String placementId) {
            if (listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public void onUnityBannerHide(String placementId) {
        }

        @Override
        public void onUnityBannerError(String placementId) {
            loading = false;
            if (loadCallback != null) {
                loadCallback.onError("UnityBannerAdapter Error with placementId: " + placementId);
            }
        }
    };
}
