package com.up.ads.adapter.banner;

/**
 * Click on a banner view, set by the banner wrapper.
 */
public interface BannerListener {
    /**
     * The only banner event here; load results go to BannerLoadCallback.
     */
    void onClicked();
}
