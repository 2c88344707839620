/*
 * Made only through the recommended-ads factory; it behaves exactly as
 * BeldedorPlayableInterstitialAd.
 */
package com.beldedor.playablead.app;

import android.content.Context;

public class BeldedorPlayableRecommendedInterstitialAd extends BeldedorPlayableInterstitialAd {

    BeldedorPlayableRecommendedInterstitialAd(Context context, String appKey, boolean isIpForeign) {
        super(context, appKey, isIpForeign);
    }
}
