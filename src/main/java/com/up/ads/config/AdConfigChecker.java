package com.up.ads.config;

import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.tool.Helper;

/**
 * Whether each ad network can be used: a network counts as enabled when its SDK classes are in
 * the app.
 */
public class AdConfigChecker {

    public static boolean isAdmobEnabled() {
        return Helper.hasClass("com.google.android.gms.ads.MobileAds");
    }

    public static boolean isAdmobNewEnabled() {
        return Helper.hasClass("com.google.android.gms.ads.rewarded.RewardedAd");
    }

    public static boolean isAmazonEnabled() {
        return Helper.hasClass("com.amazon.device.ads.AdRegistration");
    }

    public static boolean isAppLovinEnabled() {
        return Helper.hasClass("com.applovin.sdk.AppLovinSdk");
    }

    public static boolean isChartboostEnabled() {
        return Helper.hasClass("com.chartboost.sdk.Chartboost");
    }

    public static boolean isFacebookEnabled() {
        return Helper.hasClass("com.facebook.ads.Ad");
    }

    public static boolean isGdtEnabled() {
        return Helper.hasClass("com.qq.e.comm.util.AdError");
    }

    public static boolean isIronSourceEnabled() {
        return Helper.hasClass("com.ironsource.mediationsdk.IronSource");
    }

    public static boolean isNendEnabled() {
        return Helper.hasClass("net.nend.android.NendAdVideo");
    }

    public static boolean isAdColonyEnabled() {
        return Helper.hasClass("com.adcolony.sdk.AdColony");
    }

    public static boolean isToutiaoEnabled() {
        return Helper.hasClass("com.bytedance.sdk.openadsdk.TTAdManagerFactory");
    }

    public static boolean isMobvistaEnabled() {
        return Helper.hasClass("com.mintegral.msdk.out.MIntegralSDKFactory");
    }

    public static boolean isUnityEnabled() {
        return Helper.hasClass("com.unity3d.ads.UnityAds");
    }

    public static boolean isMaioEnabled() {
        return Helper.hasClass("jp.maio.sdk.android.MaioAds");
    }

    public static boolean isVkEnabled() {
        return Helper.hasClass("com.my.target.common.MyTargetPrivacy");
    }

    public static boolean isVungleEnabled() {
        return Helper.hasClass("com.vungle.warren.Vungle");
    }

    public static boolean isOneWayEnabled() {
        return Helper.hasClass("mobi.oneway.sdk.OnewaySdk");
    }

    public static boolean isPlayableAdsEnabled() {
        return Helper.hasClass("com.beldedor.playablead.app.BeldedorPlayableRewardAd");
    }

    public static boolean isPlayableAdsInnerEnabled() {
        return Helper.hasClass("com.beldedor.playablead.app.BeldedorPlayableRecommendedAd");
    }

    public static boolean isGsonSupported() {
        return Helper.hasClass("com.google.gson.Gson");
    }

    public static boolean isFacebookExoSupported() {
        return Helper.hasClass("com.google.android.exoplayer2.ExoPlayer");
    }

    /**
     * Whether the network behind an aff name can be used; the SDK's own ads (inner, exit) always
     * can, and an unknown name cannot.
     */
    public static boolean isSupported(String affName) {
        if (affName == null) return false;
        if (affName.equals(AdPlatform.ADMOB.getPlatformName()) || affName.equals(AdPlatform.ADMOB_R.getPlatformName())) return isAdmobEnabled();
        if (affName.equals(AdPlatform.ADMOB_NEW.getPlatformName())) return isAdmobNewEnabled();
        if (affName.equals(AdPlatform.AMAZON.getPlatformName())) return isAmazonEnabled();
        if (affName.equals(AdPlatform.APPLOVIN.getPlatformName())) return isAppLovinEnabled();
        if (affName.equals(AdPlatform.CHARTBOOST.getPlatformName())) return isChartboostEnabled();
        if (affName.equals(AdPlatform.FACEBOOK.getPlatformName()) || affName.equals(AdPlatform.FACEBOOK_R.getPlatformName())) return isFacebookEnabled();
        if (affName.equals(AdPlatform.GDT.getPlatformName())) return isGdtEnabled();
        if (affName.equals(AdPlatform.IRONSOURCE.getPlatformName()) || affName.equals(AdPlatform.IRONSOURCE_R.getPlatformName())) return isIronSourceEnabled();
        if (affName.equals(AdPlatform.NEND.getPlatformName())) return isNendEnabled();
        if (affName.equals(AdPlatform.ADCOLONY.getPlatformName())) return isAdColonyEnabled();
        if (affName.equals(AdPlatform.TOUTIAO.getPlatformName()) || affName.equals(AdPlatform.TOUTIAO_V.getPlatformName())) return isToutiaoEnabled();
        if (affName.equals("mobvista")) return isMobvistaEnabled();
        if (affName.equals(AdPlatform.UNITY.getPlatformName())) return isUnityEnabled();
        if (affName.equals(AdPlatform.MAIO.getPlatformName())) return isMaioEnabled();
        if (affName.equals(AdPlatform.VK.getPlatformName())) return isVkEnabled();
        if (affName.equals(AdPlatform.VUNGLE.getPlatformName())) return isVungleEnabled();
        if (affName.equals(AdPlatform.ONEWAY.getPlatformName())) return isOneWayEnabled();
        if (affName.equals(AdPlatform.PLAYABLEADS.getPlatformName())) return isPlayableAdsEnabled();
        if (affName.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())) return isPlayableAdsInnerEnabled();
        return affName.equals(AdPlatform.INNER.getPlatformName())
                || affName.equals(AdPlatform.EXIT_INNER_SINGLE.getPlatformName())
                || affName.equals(AdPlatform.EXIT_INNER_LIST.getPlatformName());
    }

    // The adapters and the banner factory ask under these names too.

    public static boolean isAdmobAvailable() {
        return isAdmobEnabled();
    }

    public static boolean isAmazonAvailable() {
        return isAmazonEnabled();
    }

    public static boolean isApplovinEnabled() {
        return isAppLovinEnabled();
    }

    public static boolean isAppLovinAvailable() {
        return isAppLovinEnabled();
    }

    public static boolean checkChartboost() {
        return isChartboostEnabled();
    }

    public static boolean isFacebookAvailable() {
        return isFacebookEnabled();
    }

    public static boolean canShowFacebook() {
        return isFacebookEnabled();
    }

    public static boolean checkFacebook() {
        return isFacebookEnabled();
    }

    public static boolean isGdtAvailable() {
        return isGdtEnabled();
    }

    public static boolean canShowGdt() {
        return isGdtEnabled();
    }

    public static boolean checkGdt() {
        return isGdtEnabled();
    }

    public static boolean canShowIronsource() {
        return isIronSourceEnabled();
    }

    public static boolean checkIronSource() {
        return isIronSourceEnabled();
    }

    public static boolean isNendAvailable() {
        return isNendEnabled();
    }

    public static boolean canShowNend() {
        return isNendEnabled();
    }

    public static boolean isToutiaoAvailable() {
        return isToutiaoEnabled();
    }

    public static boolean isMintegralAvailable() {
        return isMobvistaEnabled();
    }

    public static boolean isUnityAvailable() {
        return isUnityEnabled();
    }

    public static boolean isMaioAvailable() {
        return isMaioEnabled();
    }

    public static boolean isVkAvailable() {
        return isVkEnabled();
    }

    public static boolean isOnewayAvailable() {
        return isOneWayEnabled();
    }

    public static boolean isPlayableEnabled() {
        return isPlayableAdsEnabled();
    }

    public static boolean isPlayableAvailable() {
        return isPlayableAdsEnabled();
    }

    public static boolean isPlayableInnerEnabled() {
        return isPlayableAdsInnerEnabled();
    }

    public static boolean isPlayableInnerAvailable() {
        return isPlayableAdsInnerEnabled();
    }
}
