/*
 * Lists the ad networks the SDK recognizes, each paired with the lowercase string used as its
 * platform name. Adapters report these strings from getPlatformName, and AdConfig2.buildKey
 * compares affName against them, so changing a string changes which configs match and the keys
 * they produce.
 */
package com.up.ads.adapter.common;

/**
 * 广告平台名称
 */
public enum AdPlatform {
    PLAYABLEADS_INNER("playable_inner_promotion"),

    PLAYABLEADS("playableads"),

    VK("vk"),

    NEND("nend"),

    APPLOVIN("applovin"),

    CHARTBOOST("chartboost"),

    FACEBOOK("facebook"),

    ADMOB("admob"),

    IRONSOURCE("ironsource"),

    TOUTIAO("toutiao"),

    ADMOB_R("admob_reward_interstitial"),

    FACEBOOK_R("fb_reward_interstitial"),

    TOUTIAO_V("toutiao_video"),

    IRONSOURCE_R("ironsource_reward_interstitial"),

    ADCOLONY("adcolony"),

    MAIO("maio"),

    ONEWAY("oneway"),

    ADMOB_NEW("admob_new"),

    VUNGLE("vungle"),

    UNITY("unity"),

    INNER("inner"),

    GDT("gdt"),

    AMAZON("amazon"),

    EXIT_INNER_SINGLE("exit_inner_single"),

    EXIT_INNER_LIST("exit_inner_list")
    ;


    private String mPlatformName;

    AdPlatform(String platformName) {
        mPlatformName = platformName;
    }

    public String getPlatformName() {
        return mPlatformName;
    }
}
