/*
 * Loads and shows IronSource demand-only rewarded videos, one adapter per instance id (the ad's
 * placement id, or "0"). The first load in the process initializes the SDK and registers that
 * adapter's listener. The static adapters map lets that listener hand each availability change to
 * whichever adapter last loaded that instance id. Availability true reports a load; false reports
 * an error only while the initializing load is still pending. Open, click, close and reward events
 * go through the shared ListenerHolder, which setBaseListener fills and destroy clears.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.ListenerHolder;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Logger;

import java.util.HashMap;
import java.util.Map;

public class IronSourceRewardVideoAdapter extends BaseRewardAdapter {
    private Activity activity;
    private LoadCallback loadCallback;
    /**
     * Set only on the initializing load, so adapters that load later never get onError from an
     * unavailable change.
     */
    private boolean loading = false;
    /**
     * Shared by all adapters. It is set right after initISDemandOnly returns, not when the SDK
     * reports back.
     */
    private static boolean initialized;
    /**
     * The adapter of each instance id: the SDK keeps the listener of the adapter that initialized
     * it, which passes each availability change on to the adapter of that instance.
     */
    private static final Map<String, IronSourceRewardVideoAdapter> adapters = new HashMap<>();
    private String placementId;

    ISDemandOnlyRewardedVideoListener listener = new ISDemandOnlyRewardedVideoListener() {

        @Override
        public void onRewardedVideoAvailabilityChanged(String instanceId, boolean available) {
            // If another adapter is mapped to this id, the event is replayed on that adapter's
            // listener, which then handles it as its own. When no adapter is mapped, this adapter
            // handles the event itself.
            IronSourceRewardVideoAdapter adapter = adapters.get(instanceId);
            if (adapter != null && adapter != IronSourceRewardVideoAdapter.this) {
                adapter.listener.onRewardedVideoAvailabilityChanged(instanceId, available);
                return;
            }
            // Any true change reports a load, even when no load is pending.
            if (available) {
                loading = false;
                markLoadEnd();
                if (loadCallback != null) {
                    loadCallback.onLoaded(adInfo.getKey());
                }
            }
            if (loading && !available) {
                loading = false;
                if (loadCallback != null) {

                    loadCallback.onError(adInfo.getKey(),
                        "IronsourceRewardVideoAdapter failed ");
                }
            }
        }

        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            // Ad events go to ListenerHolder's IronSource listener, because setBaseListener stores it
            // there instead of in baseListener.
            if (ListenerHolder.getIronSourceListener() != null) {
                ListenerHolder.getIronSourceListener().onAdOpened();
            }
        }

        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            if (ListenerHolder.getIronSourceListener() != null) {
                ListenerHolder.getIronSourceListener().onAdClosed();
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(String instanceId, Placement placement) {
            if (ListenerHolder.getIronSourceListener() != null) {
                ListenerHolder.getIronSourceListener().onAdRewarded();
            }
        }

        // Show failures are not passed on.
        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {

        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId, Placement placement) {
            if (ListenerHolder.getIronSourceListener() != null) {
                ListenerHolder.getIronSourceListener().onAdClicked();
            }
        }
    };


    /**
     * Called directly with a non-Activity context, the cast throws ClassCastException; create
     * checks the type first.
     */
    public IronSourceRewardVideoAdapter(Context context) {
        this.activity = (Activity) context;
    }

    public static IronSourceRewardVideoAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            Logger.error("IronsourceRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }

        return new IronSourceRewardVideoAdapter(context);
    }

    @Override
    public void setBaseListener(final BaseAdListener baseAdListener) {
        // The holder is shared, so the adapter that set it last receives events from every
        // instance. destroy clears it only while it is this adapter's.
        this.baseListener = baseAdListener;
        ListenerHolder.setIronSourceListener(baseAdListener);
    }

    @Override
    public void destroy() {
        // Compared by reference, so a listener set later by another adapter is left in place.
        if (ListenerHolder.getIronSourceListener() == baseListener) {
            ListenerHolder.setIronSourceListener(null);
        }
    }

    @Override
    public String getType() {
        return AdPlatform.IRONSOURCE.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return IronSource.isISDemandOnlyRewardedVideoAvailable(placementId) && AdConfigChecker.checkIronSource();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (adInfo == null) {
            Logger.warn("IronsourceRewardVideoAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.appKey)) {
            Logger.warn("IronsourceRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        // An empty placement id becomes "0", as it does in the key.
        placementId = TextUtils.isEmpty(adInfo.placementId) ? "0" : adInfo.placementId;
        this.loadCallback = loadCallback;
        // A later adapter with the same id replaces the earlier one, which then stops receiving
        // availability changes.
        adapters.put(placementId, this);

        // Fast path: with the SDK initialized and a video available, onLoaded is reported at once,
        // and resetLoadTime replaces the start and end timing.
        if (initialized && isReady()) {
            resetLoadTime();
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getKey());
            }
            return;
        }
        // If the SDK is already initialized but nothing is available, load does nothing, and
        // onLoaded comes only from a later availability change of this instance id.
        if (!initialized) {
            loading = true;
            markLoadStart();
            // Consent comes from the privacy-accepted flag and is set before initialization.
            IronSource.setConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
            IronSource.setISDemandOnlyRewardedVideoListener(listener);
            IronSource.initISDemandOnly(activity, adInfo.appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
            initialized = true;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void show() {
        if (isReady()) {
            // Shows the video for this adapter's instance id; when not ready, show does nothing.
            IronSource.showISDemandOnlyRewardedVideo(placementId);
        }
    }
}
