/*
 * Chooses and builds the reward-video adapter for one ad network from its platform name, but only
 * when AdConfigChecker reports that network as enabled. createAdapter tests the name against each
 * platform in a fixed order and takes the first branch where both the name matches and the network
 * is enabled. Most branches build a fresh adapter through create or newInstance, while the Admob
 * and Chartboost branches go through getInstance; the shown Admob one hands back a single shared
 * object. A null result means no usable adapter, and callers have to handle it.
 */
package com.up.ads.adapter.factory;

import android.content.Context;

import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.common.AdAdapterFactory;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.reward.AdColonyRewardVideoAdapter;
import com.up.ads.adapter.reward.AdmobNewRewardVideoAdapter;
import com.up.ads.adapter.reward.AdmobRewardVideoAdapter;
import com.up.ads.adapter.reward.AppLovinRewardVideoAdapter;
import com.up.ads.adapter.reward.ChartboostRewardVideoAdapter;
import com.up.ads.adapter.reward.FacebookRewardVideoAdapter;
import com.up.ads.adapter.reward.GdtRewardVideoAdapter;
import com.up.ads.adapter.reward.IronSourceRewardVideoAdapter;
import com.up.ads.adapter.reward.MaioRewardVideoAdapter;
import com.up.ads.adapter.reward.MobVistaRewardVideoAdapter;
import com.up.ads.adapter.reward.NendRewardVideoAdapter;
import com.up.ads.adapter.reward.OneWayRewardVideoAdapter;
import com.up.ads.adapter.reward.PlayableAdsInnerRewardVideoAdapter;
import com.up.ads.adapter.reward.PlayableAdsRewardVideoAdapter;
import com.up.ads.adapter.reward.ToutiaoRewardVideoAdapter;
import com.up.ads.adapter.reward.UnityRewardVideoAdapter;
import com.up.ads.adapter.reward.VkRewardVideoAdapter;
import com.up.ads.adapter.reward.VungleRewardVideoAdapter;
import com.up.ads.config.AdConfigChecker;

/**
 * Holds no state, so each call depends only on its arguments and the current config switches.
 */
public class DefaultAdapterFactory extends AdAdapterFactory {
    @Override
    public AdBaseAdapter createAdapter(Context context, String platformName) {
        // Stays null when no branch applies. A known name whose network is disabled fails its own
        // branch and falls through to the later ones, so it also ends as null unless another
        // branch accepts the same string.
        AdBaseAdapter adapter = null;
        if (platformName.equals(AdPlatform.ADMOB_NEW.getPlatformName()) && AdConfigChecker.isAdmobNewEnabled()) {
            adapter = AdmobNewRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.VUNGLE.getPlatformName()) && AdConfigChecker.isVungleEnabled()) {
            adapter = VungleRewardVideoAdapter.create(context);
        } else if (platformName.equals(AdPlatform.FACEBOOK.getPlatformName()) && AdConfigChecker.isFacebookEnabled()) {
            adapter = FacebookRewardVideoAdapter.create(context);
        } else if (platformName.equals(AdPlatform.VK.getPlatformName()) && AdConfigChecker.isVkEnabled()) {
            adapter = VkRewardVideoAdapter.create(context);
        } else if (platformName.equals(AdPlatform.NEND.getPlatformName()) && AdConfigChecker.isNendEnabled()) {
            adapter = NendRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.ADCOLONY.getPlatformName()) && AdConfigChecker.isAdColonyEnabled()) {
            adapter = AdColonyRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.APPLOVIN.getPlatformName()) && AdConfigChecker.isAppLovinEnabled()) {
            adapter = AppLovinRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.TOUTIAO.getPlatformName()) && AdConfigChecker.isToutiaoEnabled()) {
            adapter = ToutiaoRewardVideoAdapter.create(context);
        } else if (platformName.equals(AdPlatform.GDT.getPlatformName()) && AdConfigChecker.isGdtEnabled()) {
            adapter = GdtRewardVideoAdapter.create(context);
        } else if (platformName.equals("mobvista") && AdConfigChecker.isMobvistaEnabled()) {
            adapter = MobVistaRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.UNITY.getPlatformName()) && AdConfigChecker.isUnityEnabled()) {
            adapter = UnityRewardVideoAdapter.create(context);
        } else if (platformName.equals(AdPlatform.MAIO.getPlatformName()) && AdConfigChecker.isMaioEnabled()) {
            adapter = MaioRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.ADMOB.getPlatformName()) && AdConfigChecker.isAdmobEnabled()) {
            // Unlike the branches above, this returns the process-wide singleton, so repeated
            // requests for Admob yield the same adapter object and share its load state.
            adapter = AdmobRewardVideoAdapter.getInstance(context);
        } else if (platformName.equals(AdPlatform.IRONSOURCE.getPlatformName()) && AdConfigChecker.isIronSourceEnabled()) {
            adapter = IronSourceRewardVideoAdapter.create(context);
        } else if (platformName.equals(AdPlatform.CHARTBOOST.getPlatformName()) && AdConfigChecker.isChartboostEnabled()) {
            adapter = ChartboostRewardVideoAdapter.getInstance(context);
        } else if (platformName.equals(AdPlatform.PLAYABLEADS.getPlatformName()) && AdConfigChecker.isPlayableAdsEnabled()) {
            adapter = PlayableAdsRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName()) && AdConfigChecker.isPlayableAdsInnerEnabled()) {
            adapter = PlayableAdsInnerRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.ONEWAY.getPlatformName()) && AdConfigChecker.isOneWayEnabled()) {
            adapter = OneWayRewardVideoAdapter.newInstance(context);
        }
        return adapter;
    }

}
