package com.up.ads.wrapper.banner;

/**
 * The app's banner events, told on the main thread.
 */
public interface UPBannerAdListener {
    /**
     * The banner's view shows an ad: after a load while not hidden, and again when it is shown
     * after being hidden.
     */
    void onDisplayed();

    /**
     * Told only for the ad being shown, and never after destroy.
     */
    void onClicked();
}
