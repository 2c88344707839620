package com.up.ads.adapter.interstitial.inner;

import android.content.Context;
import android.content.Intent;

import com.up.ads.adapter.common.InnerAd;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;

import java.util.HashMap;
import java.util.UUID;

/**
 * The inner (own) interstitial: one of the settings' inner ads, shown full screen in
 * UPInnerInterstitialAdActivity. Shows and clicks are reported with the aff config and the unit id.
 */
public class InnerInterstitialManager {
    /**
     * Managers being shown, until their Activity takes them.
     */
    private static final HashMap<String, InnerInterstitialManager> showing = new HashMap<>();

    private Context context;
    /**
     * Package-private: the screen reads these from the manager it takes.
     */
    String adConfig;
    String unitId;
    InnerInterstitialListener listener;
    InnerAd ad;
    private boolean loaded;

    public InnerInterstitialManager(Context context) {
        this.context = context;
    }

    static InnerInterstitialManager take(String key) {
        synchronized (showing) {
            return showing.remove(key);
        }
    }

    public void setAdConfig(String adConfig) {
        this.adConfig = adConfig;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setListener(InnerInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Code 0: no configured inner ad has its image in the resource cache.
     */
    public void loadAd() {
        // Cleared first, so isReady() is false during a load and after a failed one.
        loaded = false;
        try {
            ad = InnerAd.load(context);
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("InnerInterstitialManager load: " + t.getMessage());
            // An exception during the load is handled like finding no ad.
            ad = null;
        }
        loaded = ad != null;
        if (listener != null) {
            if (loaded) listener.onLoaded();
            else listener.onLoadFailed(0);
        }
    }

    public boolean isReady() {
        return loaded;
    }

    /**
     * One show per load; FLAG_ACTIVITY_NEW_TASK because the context may not be an Activity.
     */
    public void show(String requestId) {
        if (!loaded) return;
        // Cleared before the start, so a second show() without a new load does nothing.
        loaded = false;
        String key = UUID.randomUUID().toString();
        synchronized (showing) {
            // The manager itself is stored, so the screen reads its ad, listener and ids as they
            // are when the screen is created.
            showing.put(key, this);
        }
        try {
            Intent intent = new Intent(context, UPInnerInterstitialAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("name", key);
            intent.putExtra("requestId", requestId);
            context.startActivity(intent);
        } catch (Throwable t) {
            // The entry is dropped when the start fails. The load stays spent, so a new loadAd()
            // is needed.
            take(key);
            Logger.error(t.getMessage());
            TrackingHelper.build().error("InnerInterstitialManager show: " + t.getMessage());
        }
    }

    /**
     * A screen that has already been created keeps its own copies and is not affected.
     */
    public void destroy() {
        loaded = false;
        ad = null;
    }
}
