package com.up.ads.wrapper.banner;

import android.content.Context;
import android.view.View;

/**
 * A banner for a placement of the config's banner or rectangle positions. It starts loading when
 * made; getBannerView gives the view to put in the layout once onDisplayed is told (null before
 * the first ad has loaded and after destroy). Networks that need an Activity (gdt, toutiao, unity)
 * are only used when the context is one.
 */
public class BannerAdWrapper {
    private final BannerAd mBannerAd;

    public BannerAdWrapper(Context context, String placeId) {
        // Rejected here rather than failing later inside BannerAd's posted start.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Loading starts here; a listener set right after this, in the same main-thread task,
        // still hears every event.
        mBannerAd = new BannerAd(context, placeId);
    }

    public void setUpBannerAdListener(UPBannerAdListener listener) {
        mBannerAd.setListener(listener);
    }

    public View getBannerView() {
        return mBannerAd.getView();
    }

    public boolean isBannerHidden() {
        return mBannerAd.isHidden();
    }

    public void setBannerHide(boolean hide) {
        // Hiding before the ad loads keeps it hidden when it arrives.
        mBannerAd.setHidden(hide);
    }

    public void destroy() {
        mBannerAd.destroy();
    }
}
