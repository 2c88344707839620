package com.up.ads.auction;

import android.content.Context;

import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.playable.PlayableEventListener;

/**
 * Joins the ad-check hook of the call auction to the online config once per process.
 */
public class AuctionInitializer {
    private static boolean inited;

    public static synchronized void init(Context context) {
        if (inited) return;
        inited = true;
        OnlineConfig.getInstance().setAdSdkEventListener(new PlayableEventListener());
    }
}
