package com.up.ads.adapter;

/**
 * Show-time events of an adapter, set by the wrapper that shows it.
 */
public interface BaseAdListener {
    /**
     * Every method is required; this interface has no default bodies.
     */
    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    void onAdRewarded();
}
