/*
 * Made with new rather than getInstance, so it never enters the per-app-id cache.
 */
package com.beldedor.playablead.app;

import android.content.Context;

public class BeldedorPlayableRecommendedRewardAd extends BeldedorPlayableRewardAd {

    BeldedorPlayableRecommendedRewardAd(Context context, String appKey, boolean isIpForeign) {
        super(context, appKey, isIpForeign);
    }
}
