package com.up.ads.adapter.banner;

/**
 * Result of one banner load.
 */
public interface BannerLoadCallback {
    void onLoaded();

    /**
     * Failure carries a message text, not a numeric code.
     */
    void onError(String message);
}
