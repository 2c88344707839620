/*
 * Callbacks for a plain playable ad's load result and its display, click and close.
 */
package com.beldedor.playablead.app;

public interface PlayableAdListener {

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdLoaded();

    void onAdLoadFailed();
}
