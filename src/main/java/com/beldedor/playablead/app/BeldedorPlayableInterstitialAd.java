/*
 * An interstitial playable ad that turns the event actions PlayableAd delivers into calls on the
 * game's listener. Actions the switch does not name, such as reward, are dropped.
 */
package com.beldedor.playablead.app;

import android.content.Context;
import android.os.Bundle;

public class BeldedorPlayableInterstitialAd extends PlayableAd {

    private volatile PlayableAdListener listener;

    public BeldedorPlayableInterstitialAd(Context context, String appKey, boolean isIpForeign) {
        super(context, appKey, isIpForeign, INTERSTITIAL);
    }

    public void setAdListener(PlayableAdListener listener) {
        this.listener = listener;
    }

    // the placement the ad is shown for, sent with the reports
    public void setCpApId(String cpApId) {
        // The placement is stored on the shared loader session under this ad's userId.
        loader.setCpApId(userId, cpApId);
    }

    @Override
    void onEvent(String action, Bundle event) {
        // The listener is read once into a local, so a concurrent setAdListener(null) cannot null
        // it between the check and the call.
        PlayableAdListener l = listener;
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
            case "com.beldedor.playablead.closed":
                l.onAdClosed();
                break;
        }
    }
}
