package com.up.ads.wrapper.interstitial;

/**
 * The app's interstitial events while an ad shows.
 */
public interface UPInterstitialAdListener {
    void onClicked();

    void onClosed();

    /**
     * Unlike the load callback, these events carry no placement.
     */
    void onDisplayed();
}
