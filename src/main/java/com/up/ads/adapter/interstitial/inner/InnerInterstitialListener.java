package com.up.ads.adapter.interstitial.inner;

/**
 * Load result and screen events of the inner (own) interstitial.
 */
public interface InnerInterstitialListener {
    void onLoaded();

    /**
     * Code 0 is passed when no inner ad has a cached image.
     */
    void onLoadFailed(int code);

    void onOpened();

    void onClosed();

    void onClicked();
}
