/*
 * Loads an inner exit ad and opens its screen. show() copies the ad, listener, aff json, placement
 * and request id into a Shown stored under a random key and starts UPInnerSingleExitAdActivity
 * with that key. The screen then takes the entry out of the static map. A load follows each show,
 * so the instance is ready again whenever an inner ad is available.
 */
package com.up.ads.adapter.exit.inner.single;

import android.content.Context;
import android.content.Intent;

import com.up.ads.adapter.common.InnerAd;
import com.up.ads.adapter.exit.inner.InnerExitCallback;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

/**
 * The single exit ad: one of the settings' inner ads, picked by weight, shown with the exit and
 * cancel choices in UPInnerSingleExitAdActivity.
 */
public class InnerSingleExitAd {
    /**
     * What each started screen shows, until that screen takes it; the next ad is loaded as soon as
     * one is shown.
     */
    private static final HashMap<String, Shown> showing = new HashMap<>();

    private WeakReference<Context> contextRef;
    private String affJson;
    private String placement;
    private InnerExitCallback listener;
    private InnerAd ad;

    static class Shown {
        InnerAd ad;
        InnerExitCallback listener;
        String affJson;
        String placement;
        String requestId;
    }

    /**
     * Removes as it returns, so each key is handed out at most once; later lookups of the same key
     * get null.
     */
    static Shown take(String key) {
        synchronized (showing) {
            return showing.remove(key);
        }
    }

    public InnerSingleExitAd(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * onError(0): no configured inner ad has its image in the resource cache.
     */
    public void load() {
        InnerAd next = null;
        try {
            next = InnerAd.load(contextRef.get());
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("InnerSingleExitAd load: " + t.getMessage());
        }
        // Set even when null, so a failed load leaves isReady() false rather than keeping an
        // earlier ad.
        ad = next;
        if (listener != null) {
            if (ad != null) listener.onLoaded();
            else listener.onError(0);
        }
    }

    public void show(String requestId) {
        if (ad == null) return;
        // A snapshot, so the following load() replacing ad doesn't change what the started screen
        // shows.
        Shown shown = new Shown();
        shown.ad = ad;
        shown.listener = listener;
        shown.affJson = affJson;
        shown.placement = placement;
        shown.requestId = requestId;
        String key = UUID.randomUUID().toString();
        synchronized (showing) {
            showing.put(key, shown);
        }
        try {
            Intent intent = new Intent(contextRef.get(), UPInnerSingleExitAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("name", key);
            contextRef.get().startActivity(intent);
        } catch (Throwable t) {
            // Drops the entry when the screen can't start, since nothing else would remove it.
            take(key);
            Logger.error(t.getMessage());
            TrackingHelper.build().error("InnerSingleExitAd show: " + t.getMessage());
        }
        // 预加载下一个广告
        load();
    }

    public boolean isReady() {
        return ad != null;
    }

    public void setListener(InnerExitCallback listener) {
        this.listener = listener;
    }

    public void setAffJson(String affJson) {
        this.affJson = affJson;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }
}
