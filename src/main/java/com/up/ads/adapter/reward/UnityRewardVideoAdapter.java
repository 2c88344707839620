package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.ListenerHolder;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Reward video adapter over Unity Ads; events go through the shared ListenerHolder because the SDK
 * keeps one process-wide listener registered at initialization.
 */
public class UnityRewardVideoAdapter extends BaseRewardAdapter {

    // The Unity SDK is initialized only once per process
    private static boolean initialized = false;
    /**
     * The adapter of each placement, to which the registered listener passes that placement's
     * readiness.
     */
    private static final Map<String, UnityRewardVideoAdapter> adapters = new HashMap<>();
    private Activity activity;
    private LoadCallback loadCallback;

    /**
     * Registered once with UnityAds.initialize, so the listener of the adapter instance that first
     * initialized the SDK hears every placement and passes readiness on to its adapter.
     */
    IUnityAdsExtendedListener adsListener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsStart(String placementId) {

            if (ListenerHolder.getUnityListener() != null) {
                ListenerHolder.getUnityListener().onAdOpened();
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {

            if (ListenerHolder.getUnityListener() != null) {
                ListenerHolder.getUnityListener().onAdClicked();
            }
        }

        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {

            if (ListenerHolder.getUnityListener() != null) {
                ListenerHolder.getUnityListener().onAdClosed();
            }
        }

        // Fires per ready placement, reported under the key of that placement's adapter.
        @Override
        public void onUnityAdsReady(String placementId) {
            Logger.debug("UnityRewardVideoAdapter onUnityAdsReady: " + placementId);
            UnityRewardVideoAdapter adapter = adapters.get(placementId);
            if (adapter != UnityRewardVideoAdapter.this) {
                if (adapter != null) {
                    adapter.adsListener.onUnityAdsReady(placementId);
                }
                return;
            }
            UnityRewardVideoAdapter.super.markLoadEnd();

            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getId());
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

            if (loadCallback != null) {
                loadCallback.onError(adInfo.getId(), "UnityRewardVideoAdapter failed with code: " + error.toString());
            }
        }
    };

    private UnityRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    public static UnityRewardVideoAdapter create(Context context) {

        if (!(context instanceof Activity)) {
            Logger.error("UnityRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }

        return new UnityRewardVideoAdapter(context);
    }

    /**
     * Stored in the static holder as well, so a later adapter replaces the earlier listener.
     */
    @Override
    public void setBaseListener(BaseAdListener adListener) {
        baseListener = adListener;
        ListenerHolder.setUnityListener(adListener);
    }

    @Override
    public void destroy() {
        // Clears the shared listener only while it is this adapter's, so another Unity adapter
        // keeps its events.
        if (ListenerHolder.getUnityListener() == baseListener) {
            ListenerHolder.setUnityListener(null);
        }
    }

    @Override
    public boolean supportsPreload() {
        return true;
    }

    @Override
    public String getType() {
        return AdPlatform.UNITY.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // adInfo must be set before this is called, or it throws on a null adInfo.
        return UnityAds.isReady(adInfo.placementId) && AdConfigChecker.isUnityAvailable();
    }

    @Override
    public void load(LoadCallback callback) {

        if (adInfo == null) {
            Logger.warn("UnityRewardVideoAdapter mAffInfo == null");
            return;
        }

        if (TextUtils.isEmpty(adInfo.appKey) || TextUtils.isEmpty(adInfo.placementId)) {
            Logger.warn("UnityRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;
        adapters.put(adInfo.placementId, this);

        // Once the SDK is initialized with a ready placement, the cached ad is reused without a
        // new request.
        if (initialized && isReady()) {
            super.resetLoadTime();

            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getId());
            }

        } else {
            // When initialized but not ready, nothing is requested; the SDK's own onUnityAdsReady
            // reports later readiness, passed to this adapter by the registered listener.
            if (!initialized) {
                super.markLoadStart();
                MetaData meta = new MetaData(activity);
                // Consent metadata must be committed before initialize so the SDK starts with the
                // user's choice.
                meta.set("gdpr.consent", AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
                meta.commit();
                // Set before initialize so a second load during startup does not initialize again.
                initialized = true;
                UnityAds.initialize(activity, adInfo.appKey, adsListener);
            }
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            UnityAds.show(activity, adInfo.placementId);
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
