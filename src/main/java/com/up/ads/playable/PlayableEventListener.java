/*
 * Passes ad SDK events (check-id lookup, check, launch and aff binding) on to PlayableADCall, but
 * only while PlayableADCall.isSoLoaded and PlayableSupport.isEnabled() are both true. Otherwise
 * each method does nothing, and getAdSdkCheckId returns null.
 */
package com.up.ads.playable;

import android.content.Context;

import com.up.ads.manager.config.IAdSdkEventListener;
import com.up.playablead.ext.PlayableADCall;

import java.util.Map;

public class PlayableEventListener implements IAdSdkEventListener {
    @Override
    public String getAdSdkCheckId(String adKey) {
        // Stays null when the playable side is off or adKey is null, so callers have to handle a
        // null id.
        String adId = null;
        if (PlayableADCall.isSoLoaded && PlayableSupport.isEnabled() && adKey != null) {
            adId = PlayableADCall.getPlayAdId(adKey);
        }
        return adId;
    }

    @Override
    public void onAdSdkCheck(Map<String, Object> configItem, Object listener) {
        // Null config items or listeners are dropped, not forwarded.
        if (PlayableADCall.isSoLoaded && PlayableSupport.isEnabled() && (configItem != null) && (listener != null)) {
            PlayableADCall.notifyPlayAdCheck(configItem, listener);
        }
    }

    @Override
    public void onAdSdkLaunch(Context context) {
        // The context is passed on without a null check.
        if (PlayableADCall.isSoLoaded && PlayableSupport.isEnabled()) {
            PlayableADCall.notifyPlayAdLaunch(context);
        }
    }

    @Override
    public void onAdSdkBindAff(String affName) {
        if (PlayableADCall.isSoLoaded && PlayableSupport.isEnabled()) {
            // Unlike getAdSdkCheckId, affName is not null-checked before the id lookup.
            PlayableADCall.notifyPlayAdApply(PlayableADCall.getPlayAdId(affName));
        }
    }
}
