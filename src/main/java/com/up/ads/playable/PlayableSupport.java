package com.up.ads.playable;

import com.up.ads.tool.Helper;

/**
 * Whether the playable-ads module, which the ad check reports into, is part of the app.
 */
public class PlayableSupport {
    private static Boolean enabled;

    public static boolean isEnabled() {
        // The class lookup runs on the first call; later calls return the cached answer.
        if (enabled == null) {
            enabled = Helper.hasClass("com.beldedor.playablead.business.loader.PlayableAdLoader");
        }
        return enabled;
    }
}
