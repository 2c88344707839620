/*
 * A reward playable ad, kept in a per-app-id cache when obtained through getInstance. Its onEvent
 * adds the reward and noReward actions to the common ones. The getInstance method and destroy lock
 * the same class monitor, so lookups and removals never interleave.
 */
package com.beldedor.playablead.app;

import android.content.Context;
import android.os.Bundle;

import com.beldedor.playablead.business.report.Logger;

import java.util.HashMap;
import java.util.Map;

public class BeldedorPlayableRewardAd extends PlayableAd {

    // one reward ad per app id, until it is destroyed
    private static final Map<String, BeldedorPlayableRewardAd> instances = new HashMap<>();

    private final String appId;
    private volatile PlayableRewardListener listener;

    BeldedorPlayableRewardAd(Context context, String appId, boolean isIpForeign) {
        super(context, appId, isIpForeign, REWARD);
        this.appId = appId;
    }

    /**
     * The same appId returns the cached ad, and the context and isIpForeign of later calls are
     * then ignored.
     */
    public static synchronized BeldedorPlayableRewardAd getInstance(Context context, String appId, boolean isIpForeign) {
        BeldedorPlayableRewardAd ad = instances.get(appId);
        if (ad == null) {
            ad = new BeldedorPlayableRewardAd(context, appId, isIpForeign);
            instances.put(appId, ad);
        }
        return ad;
    }

    public void setAdListener(PlayableRewardListener listener) {
        this.listener = listener;
    }

    public void setDebug(boolean debug) {
        // Logger's flag is static, so it affects every ad, not only this one.
        Logger.setDebug(debug);
    }

    @Override
    public void destroy() {
        synchronized (BeldedorPlayableRewardAd.class) {
            // Removes the entry only when it is this ad, so destroying a directly made ad with the
            // same appId leaves the cached one in place.
            if (instances.get(appId) == this) {
                instances.remove(appId);
            }
        }
        super.destroy();
    }

    @Override
    void onEvent(String action, Bundle event) {
        PlayableRewardListener l = listener;
        if (l == null) {
            return;
        }
        switch (action) {
            case "com.beldedor.playablead.loaded":
                l.onAdLoaded();
                break;
            case "com.beldedor.playablead.loadFailed":
                l.onAdLoadFailed();
                break;
            case "com.beldedor.playablead.displayed":
                l.onAdDisplayed();
                break;
            case "com.beldedor.playablead.clicked":
                l.onAdClicked();
                break;
            case "com.beldedor.playablead.reward":
                l.onAdReward();
                break;
            case "com.beldedor.playablead.noReward":
                // Bundle.getString gives null when the event carries no "type".
                l.onAdNoReward(event.getString("type"));
                break;
            case "com.beldedor.playablead.closed":
                l.onAdClosed();
                break;
        }
    }
}
