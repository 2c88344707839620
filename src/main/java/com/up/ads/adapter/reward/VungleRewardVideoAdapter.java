/*
 * Puts Vungle reward video placements behind BaseRewardAdapter using the application context. load
 * stores appId and placementId and then takes one of three paths. If the SDK is initialized and
 * the placement can play, it reports loaded at once. If it is initialized but the ad cannot play,
 * it requests the ad. If it is not initialized and no init is running, it starts init, sets
 * consent on success and then requests the ad. Every load and play callback checks the placement
 * id, so events for other placements are ignored. isReady and show both ask Vungle.canPlayAd.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public class VungleRewardVideoAdapter extends BaseRewardAdapter {

    /**
     * Shared by all instances so only one Vungle.init runs at a time; while it is true and the SDK
     * is not yet initialized, a load from any instance requests nothing.
     */
    private static boolean initializing = false;
    /**
     * Sent with the consent status after init succeeds.
     */
    private static String consentVersion = "1.0.0";

    private LoadCallback loadCallback;

    private Context appContext;
    private String appId;
    private String placementId;

    /**
     * Vungle reports by placement id, so each callback acts only on this adapter's placement.
     */
    LoadAdCallback loadAdCallback = new LoadAdCallback() {

        @Override
        public void onAdLoad(String id) {

            if (id.equals(placementId)){
                VungleRewardVideoAdapter.super.markLoadEnd();

                if (loadCallback != null){
                    loadCallback.onLoaded(adInfo.getId());
                }
            }
        }

        @Override
        public void onError(String id, Throwable exception) {

            if (id.equals(placementId) && loadCallback != null){
                loadCallback.onError(adInfo.getId(), "VungleRewardVideoAdapter failed, throwable: " + exception);
            }

        }
    };

    PlayAdCallback playAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {

            if (id.equals(placementId) && baseListener != null){
                baseListener.onAdOpened();
            }
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

            if (id.equals(placementId) && baseListener != null){

                 // A call-to-action click is reported before the close event.
                 if (isCTAClicked){
                     baseListener.onAdClicked();
                 }

                baseListener.onAdClosed();
            }
        }

        // Play errors are not forwarded to baseListener.
        @Override
        public void onError(String id, Throwable exception) {

        }
    };

    private VungleRewardVideoAdapter(Context context){
        // Only the application context is kept, so no Activity is held.
        appContext = context.getApplicationContext();
    }

    public static VungleRewardVideoAdapter create(Context context){
        return new VungleRewardVideoAdapter(context);
    }

    @Override
    public void destroy() {
        
    }

    @Override
    public boolean supportsPreload() {
        return true;
    }

    @Override
    public String getType() {
        return AdPlatform.VUNGLE.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return Vungle.canPlayAd(placementId);
    }

    @Override
    public void load(final LoadCallback callback) {

        if (adInfo == null) {
            Logger.warn("VungleRewardVideoAdapter mAffInfo == null");
            return;
        }

        if (TextUtils.isEmpty(adInfo.appId) || TextUtils.isEmpty(adInfo.placementId)) {
            Logger.warn("VungleRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;
        appId = adInfo.appId;
        placementId = adInfo.placementId;

        try {

            // When a preloaded ad is already cached, this path resets the load time and reports
            // loaded without a new request.
            if (Vungle.isInitialized() && isReady()) {
                super.resetLoadTime();

                if (callback != null) {
                    callback.onLoaded(adInfo.getId());
                }

            } else if (Vungle.isInitialized()) {
                requestAd();
            } else if (!initializing) {
                initializing = true;
                Vungle.init(appId, appContext.getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {

                        try {
                            // A consent update failure is only logged; the ad request still
                            // follows.
                            Vungle.updateConsentStatus(AccessPrivacyInfoManager.isPrivacyInfoAccepted(appContext) ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, consentVersion);
                        } catch (Throwable throwable) {
                            Logger.debug("vungle updateConsentStatus error with message: " + throwable.getMessage());
                        }

                        requestAd();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Cleared on failure so a later load can try init again; the flag stays
                        // true after success.
                        initializing = false;

                        if (loadCallback != null) {
                            loadCallback.onError(adInfo.getId(), "VungleRewardVideoAdapter init failed, throwable: " + throwable);
                        }
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String id) {

                        if (id.equals(placementId)) {
                            VungleRewardVideoAdapter.super.resetLoadTime();

                            if (loadCallback != null) {
                                loadCallback.onLoaded(adInfo.getId());
                            }
                        }
                    }
                });
            }

        } catch (Throwable e) {

            // Any exception from the SDK calls above is reported as a load error.
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getId(), "VungleRewardVideoAdapter init exception: " + e);
            }
        }
    }

    private void requestAd(){
        // Load timing starts only when a real request is sent, not on the paths that report a
        // cached ad.
        super.markLoadStart();
        Vungle.loadAd(placementId, loadAdCallback);
    }

    @Override
    public void show() {

        if (isReady()){
            Vungle.playAd(placementId, new AdConfig(), playAdCallback);
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
