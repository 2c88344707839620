package com.up.ads.wrapper.interstitial;

/**
 * The result of InterstitialAdWrapper.load, with the placement it was asked for.
 */
public interface UPInterstitialLoadCallback {
    /**
     * The placement is the one passed to load, so one callback can serve several placements.
     */
    void onLoadSuccessed(String placement);

    void onLoadFailed(String placement);
}
