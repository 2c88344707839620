/*
 * Loads and shows IronSource interstitials in demand-only mode, keyed by placement id. The SDK is
 * set up once per process through a static flag, using the appKey of the first adapter that loads.
 * The SDK holds one interstitial listener, which each load resets to this adapter's
 * demandListener. Load results go to this adapter's loadCallback, while display events go through
 * the process-wide ListenerHolder, which setBaseListener fills. create returns null unless the
 * context is an Activity.
 */
package com.up.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.ListenerHolder;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;

/**
 * Interstitial  适配器
 */
public class IronsourceInterstitialAdapter extends InterstitialBaseAdapter {
    private Activity activity;
    /**
     * Static, so it is shared by all instances; once true, later adapters skip SDK setup, and
     * their appKey is not passed to the SDK.
     */
    private static boolean sdkInitialized;

    /**
     * Set in load, defaulting to "0" when the config has no placement id; isReady and show use it.
     */
    private String placementId;
    private LoadCallback loadCallback;

    /**
     * instanceId is not checked, so load results for any placement reach this adapter's
     * loadCallback. Show success and show failure are ignored.
     */
    ISDemandOnlyInterstitialListener demandListener = new ISDemandOnlyInterstitialListener() {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getAdKey());
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getAdKey(), "IronsourceInterstitialAdapter failed with message: " + error.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            if (ListenerHolder.getIronSourceListener() != null) {
                ListenerHolder.getIronSourceListener().onAdOpened();
            }
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            if (ListenerHolder.getIronSourceListener() != null) {
                ListenerHolder.getIronSourceListener().onAdClosed();
            }
        }

        @Override
        public void onInterstitialAdShowSucceeded(String instanceId) {
        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            if (ListenerHolder.getIronSourceListener() != null) {
                ListenerHolder.getIronSourceListener().onAdClicked();
            }
        }
    };

    private IronsourceInterstitialAdapter(Context context) {
        // Only reached through create, which has already rejected contexts that are not an
        // Activity.
        this.activity = (Activity) context;
    }

    public static IronsourceInterstitialAdapter create(Context context) {
        if (context instanceof Activity == false) {
            Logger.error("IronsourceInterstitialAdapter newInstance: context is not activity", null);
            return null;
        }

        return new IronsourceInterstitialAdapter(context);
    }

    @Override
    public void recycleForPreload(){
    }

    @Override
    public void restoreForPreload() {
    }

    /**
     * Stores the listener globally so the single SDK listener can reach it; the last adapter to
     * set it wins. The adapter keeps it too, to know at destroy whether it is still the current one.
     */
    @Override
    public void setBaseListener(BaseAdListener listener) {
        baseListener = listener;
        ListenerHolder.setIronSourceListener(listener);
    }

    @Override
    public String getType() {
        return AdPlatform.IRONSOURCE.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Asks the SDK whether this placement is loaded, then checks that the config allows
        // IronSource to show.
        return IronSource.isISDemandOnlyInterstitialReady(placementId) && AdConfigChecker.canShowIronsource();
    }

    @Override
    public void load(LoadCallback callback) {
        if (adInfo == null) {
            Logger.warn("IronsourceInterstitialAdapter mAffInfo == null");
            return;
        }

        // appKey is required for SDK setup; when it is missing, load returns without a callback.
        if (TextUtils.isEmpty(adInfo.appKey)) {
            Logger.warn("IronsourceInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        placementId = TextUtils.isEmpty(adInfo.placementId) ? "0" : adInfo.placementId;
        loadCallback = callback;

        // Once the SDK is set up and the placement is already loaded, success is reported at once
        // and no new request is made.
        if (sdkInitialized && isReady()) {
            if (callback != null) {
                callback.onLoaded(adInfo.getAdKey());
            }
            return;
        }

        boolean privacyAccepted = AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity);
        // Consent is read from the stored privacy choice and pushed to the SDK on every load,
        // before setup or the request.
        IronSource.setConsent(privacyAccepted);

        // Set before setup and loading, so this adapter's loadCallback receives the outcome of the
        // request below.
        IronSource.setISDemandOnlyInterstitialListener(demandListener);
        if (!sdkInitialized) {
            // Runs only on the first load in the process, and the flag is set right after.
            IronSource.initISDemandOnly(activity, adInfo.appKey, IronSource.AD_UNIT.INTERSTITIAL);
            sdkInitialized = true;
        }
        // Requests the placement whether or not setup happened on this call.
        IronSource.loadISDemandOnlyInterstitial(placementId);
    }

    @Override
    public void show() {
        if (isReady()) {
            IronSource.showISDemandOnlyInterstitial(placementId);
        }
    }

    @Override
    public void destroy() {
        // Clears the global listener only while it is this adapter's, not another adapter's.
        if (baseListener != null && ListenerHolder.getIronSourceListener() == baseListener) {
            ListenerHolder.setIronSourceListener(null);
        }
    }
}
