/*
 * Builds the adapter for one platform name of an interstitial position. The name is compared
 * against each AdPlatform's name in a fixed order. A branch is taken only when its name matches
 * and that network's AdConfigChecker flag is on, and the first such branch decides the adapter.
 * Besides the interstitial networks, the chain covers rewarded-video networks, whose reward
 * adapters serve the position. The result goes back as an AdBaseAdapter, and null stands for every
 * case that no branch accepts.
 */
package com.up.ads.adapter.interstitial;

import android.content.Context;

import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.common.AdAdapterFactory;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.interstitial.network.AdmobInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.AmazonInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.ApplovinInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.ChartboostInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.FacebookInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.GdtInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.InnerInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.IronsourceInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.NendInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.PlayableInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.PlayableRecommendedInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.TTInterstitialAdapter;
import com.up.ads.adapter.interstitial.network.TTVideoInterstitialAdapter;
import com.up.ads.adapter.reward.AdColonyRewardVideoAdapter;
import com.up.ads.adapter.reward.AdmobRewardVideoAdapter;
import com.up.ads.adapter.reward.FacebookRewardVideoAdapter;
import com.up.ads.adapter.reward.IronSourceRewardVideoAdapter;
import com.up.ads.adapter.reward.MaioRewardVideoAdapter;
import com.up.ads.adapter.reward.MobVistaRewardVideoAdapter;
import com.up.ads.adapter.reward.UnityRewardVideoAdapter;
import com.up.ads.adapter.reward.VkRewardVideoAdapter;
import com.up.ads.adapter.reward.VungleRewardVideoAdapter;
import com.up.ads.config.AdConfigChecker;

/**
 * Maps a platform name of an interstitial position to its adapter, when that platform is enabled.
 * The rewarded networks that AdConfig2.buildKey keys for interstitial positions are served by their
 * reward adapters (the AdMob one is the singleton shared with the rewarded position, under the same
 * key).
 */
public class InterstitialAdapter extends AdAdapterFactory {
    @Override
    public AdBaseAdapter createAdapter(Context context, String platformName) {
        // Null when the name is unknown, the platform is disabled, or the adapter refuses a context
        // that is not an Activity. Callers must handle null.
        AdBaseAdapter adapter = null;
        // platformName must not be null, as equals is called on it. When the name matches but the
        // flag is off, the later branches are still tested; their names differ, so the method
        // returns null.
        if (platformName.equals(AdPlatform.ADMOB.getPlatformName()) && AdConfigChecker.isAdmobEnabled()) {
            adapter = AdmobInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.AMAZON.getPlatformName()) && AdConfigChecker.isAmazonEnabled()) {
            adapter = AmazonInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.APPLOVIN.getPlatformName()) && AdConfigChecker.isAppLovinEnabled()) {
            adapter = ApplovinInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.CHARTBOOST.getPlatformName()) && AdConfigChecker.isChartboostEnabled()) {
            adapter = ChartboostInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.FACEBOOK.getPlatformName()) && AdConfigChecker.isFacebookEnabled()) {
            adapter = FacebookInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.GDT.getPlatformName()) && AdConfigChecker.isGdtEnabled()) {
            adapter = GdtInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.INNER.getPlatformName())) {
            adapter = InnerInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.IRONSOURCE.getPlatformName()) && AdConfigChecker.isIronSourceEnabled()) {
            adapter = IronsourceInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.NEND.getPlatformName()) && AdConfigChecker.isNendEnabled()) {
            adapter = NendInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.PLAYABLEADS.getPlatformName()) && AdConfigChecker.isPlayableAdsEnabled()) {
            adapter = PlayableInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName()) && AdConfigChecker.isPlayableAdsInnerEnabled()) {
            adapter = PlayableRecommendedInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.TOUTIAO.getPlatformName()) && AdConfigChecker.isToutiaoEnabled()) {
            adapter = TTInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.TOUTIAO_V.getPlatformName()) && AdConfigChecker.isToutiaoEnabled()) {
            adapter = TTVideoInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.ADMOB_R.getPlatformName()) && AdConfigChecker.isAdmobEnabled()) {
            adapter = AdmobRewardVideoAdapter.getInstance(context);
        } else if (platformName.equals(AdPlatform.FACEBOOK_R.getPlatformName()) && AdConfigChecker.isFacebookEnabled()) {
            adapter = FacebookRewardVideoAdapter.create(context);
        } else if (platformName.equals(AdPlatform.IRONSOURCE_R.getPlatformName()) && AdConfigChecker.isIronSourceEnabled()) {
            adapter = IronSourceRewardVideoAdapter.create(context);
        } else if (platformName.equals(AdPlatform.UNITY.getPlatformName()) && AdConfigChecker.isUnityEnabled()) {
            adapter = UnityRewardVideoAdapter.create(context);
        } else if (platformName.equals(AdPlatform.VUNGLE.getPlatformName()) && AdConfigChecker.isVungleEnabled()) {
            adapter = VungleRewardVideoAdapter.create(context);
        } else if (platformName.equals(AdPlatform.ADCOLONY.getPlatformName()) && AdConfigChecker.isAdColonyEnabled()) {
            adapter = AdColonyRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.MAIO.getPlatformName()) && AdConfigChecker.isMaioEnabled()) {
            adapter = MaioRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.VK.getPlatformName()) && AdConfigChecker.isVkEnabled()) {
            adapter = VkRewardVideoAdapter.create(context);
        } else if (platformName.equals("mobvista") && AdConfigChecker.isMobvistaEnabled()) {
            adapter = MobVistaRewardVideoAdapter.newInstance(context);
        }
        return adapter;
    }
}
