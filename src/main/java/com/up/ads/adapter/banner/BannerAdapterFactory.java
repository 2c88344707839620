/*
 * Turns a platform name from configuration into a fresh banner adapter, or null. Platforms are
 * tried in a fixed order. One is picked only when the name equals its platform name exactly and
 * its AdConfigChecker availability test passes. Five adapters are built with plain constructors.
 * Unity, GDT and Toutiao go through newInstance(context), and the GDT and Toutiao ones return null
 * unless the context is an Activity.
 */
package com.up.ads.adapter.banner;

import android.content.Context;

import com.up.ads.adapter.banner.platforms.AmazonBannerAdapter;
import com.up.ads.adapter.banner.platforms.AppLovinBannerAdapter;
import com.up.ads.adapter.banner.platforms.AdmobBannerAdapter;
import com.up.ads.adapter.banner.platforms.BannerAdapter;
import com.up.ads.adapter.banner.platforms.FacebookBannerAdapter;
import com.up.ads.adapter.banner.platforms.GdtBannerAdapter;
import com.up.ads.adapter.banner.platforms.ToutiaoBannerAdapter;
import com.up.ads.adapter.banner.platforms.UnityBannerAdapter;
import com.up.ads.adapter.banner.platforms.VkBannerAdapter;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;

public class BannerAdapterFactory {
    /**
     * A null platformName throws NullPointerException from equals. Callers get null for an unknown
     * name or an unavailable platform, so they must check the result before using it.
     */
    public static BannerAdapter createAdapter(Context context, String platformName)
    {
        if(platformName.equals(AdPlatform.ADMOB.getPlatformName()) && AdConfigChecker.isAdmobAvailable()) {
            return new AdmobBannerAdapter();
        }

        if(platformName.equals(AdPlatform.FACEBOOK.getPlatformName()) && AdConfigChecker.isFacebookAvailable()) {
            return new FacebookBannerAdapter();
        }

        if(platformName.equals(AdPlatform.VK.getPlatformName()) && AdConfigChecker.isVkAvailable()) {
            return new VkBannerAdapter();
        }

        if(platformName.equals(AdPlatform.APPLOVIN.getPlatformName()) && AdConfigChecker.isAppLovinAvailable()) {
            return new AppLovinBannerAdapter();
        }

        if(platformName.equals(AdPlatform.AMAZON.getPlatformName()) && AdConfigChecker.isAmazonAvailable()) {
            return new AmazonBannerAdapter();
        }

        if(platformName.equals(AdPlatform.UNITY.getPlatformName()) && AdConfigChecker.isUnityAvailable()) {
            return UnityBannerAdapter.newInstance(context);
        }

        if(platformName.equals(AdPlatform.GDT.getPlatformName()) && AdConfigChecker.isGdtAvailable()) {
            return GdtBannerAdapter.newInstance(context);
        }

        if(platformName.equals(AdPlatform.TOUTIAO.getPlatformName()) && AdConfigChecker.isToutiaoAvailable()) {
            return ToutiaoBannerAdapter.newInstance(context);
        }

        // Reached when no name matched or when the matching platform failed its availability
        // check.
        return null;
    }
}
