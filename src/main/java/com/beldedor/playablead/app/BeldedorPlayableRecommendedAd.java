package com.beldedor.playablead.app;

import android.content.Context;

/**
 * The recommended (own promotion) playable ads: init names the app key and zone that the ads made
 * afterwards use.
 */
public class BeldedorPlayableRecommendedAd {

    private static Context context;
    private static String appKey;
    private static boolean ipForeign;

    public static synchronized void init(Context ctx, String key, boolean isIpForeign) {
        // The application context is kept when there is one, so this static field does not hold on
        // to an Activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appKey = key;
        ipForeign = isIpForeign;
    }

    /**
     * Uses the values from the last init. Before any init, the context and key passed on are null.
     */
    public static synchronized BeldedorPlayableRecommendedInterstitialAd newIlAd() {
        return new BeldedorPlayableRecommendedInterstitialAd(context, appKey, ipForeign);
    }

    public static synchronized BeldedorPlayableRecommendedRewardAd newRdAd() {
        return new BeldedorPlayableRecommendedRewardAd(context, appKey, ipForeign);
    }
}
