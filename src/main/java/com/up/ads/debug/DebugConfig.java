/*
 * Supplies fixed values for the debug screens: two lists of ad platform names (one for SDK usage,
 * one for rewarded video), three color constants and a version label. Each list method builds a
 * new ArrayList on every call, so a caller can change the list it gets without affecting later
 * calls or other callers.
 */
package com.up.ads.debug;

import com.up.ads.adapter.common.AdPlatform;

import java.util.ArrayList;

public class DebugConfig {

    /**
     * Names come in a fixed order, each from an AdPlatform constant except the last entry, which
     * is a literal. A platform added to AdPlatform does not show up here unless it is also added
     * to this list.
     */
    protected static ArrayList<String> getSdkPlatformNames(){
        ArrayList<String> list = new ArrayList<>();
        list.add(AdPlatform.ADMOB.getPlatformName());
        list.add(AdPlatform.FACEBOOK.getPlatformName());
        list.add(AdPlatform.VK.getPlatformName());
        list.add(AdPlatform.PLAYABLEADS.getPlatformName());
        list.add(AdPlatform.PLAYABLEADS_INNER.getPlatformName());
        list.add(AdPlatform.NEND.getPlatformName());
        list.add(AdPlatform.GDT.getPlatformName());
        list.add(AdPlatform.IRONSOURCE.getPlatformName());
        list.add(AdPlatform.ADMOB_R.getPlatformName());
        list.add(AdPlatform.FACEBOOK_R.getPlatformName());
        list.add(AdPlatform.VUNGLE.getPlatformName());
        list.add(AdPlatform.UNITY.getPlatformName());
        list.add(AdPlatform.APPLOVIN.getPlatformName());
        list.add(AdPlatform.IRONSOURCE_R.getPlatformName());
        list.add(AdPlatform.ADCOLONY.getPlatformName());
        list.add(AdPlatform.CHARTBOOST.getPlatformName());
        list.add(AdPlatform.AMAZON.getPlatformName());
        list.add(AdPlatform.TOUTIAO.getPlatformName());
        list.add(AdPlatform.TOUTIAO_V.getPlatformName());
        list.add("mobvista");
        return list;
    }

    /**
     * Unlike getSdkPlatformNames, this list adds ADMOB_NEW, MAIO and ONEWAY and leaves out
     * ADMOB_R, FACEBOOK_R, IRONSOURCE_R, AMAZON and TOUTIAO_V. The literal last entry is in both
     * lists.
     */
    protected static ArrayList<String> getRewardPlatformNames(){
        ArrayList<String> list = new ArrayList<>();
        list.add(AdPlatform.ADMOB.getPlatformName());
        list.add(AdPlatform.ADMOB_NEW.getPlatformName());
        list.add(AdPlatform.ADCOLONY.getPlatformName());
        list.add(AdPlatform.UNITY.getPlatformName());
        list.add(AdPlatform.VUNGLE.getPlatformName());
        list.add(AdPlatform.APPLOVIN.getPlatformName());
        list.add(AdPlatform.CHARTBOOST.getPlatformName());
        list.add(AdPlatform.PLAYABLEADS.getPlatformName());
        list.add(AdPlatform.PLAYABLEADS_INNER.getPlatformName());
        list.add(AdPlatform.FACEBOOK.getPlatformName());
        list.add(AdPlatform.IRONSOURCE.getPlatformName());
        list.add(AdPlatform.VK.getPlatformName());
        list.add(AdPlatform.MAIO.getPlatformName());
        list.add(AdPlatform.NEND.getPlatformName());
        list.add(AdPlatform.ONEWAY.getPlatformName());
        list.add(AdPlatform.TOUTIAO.getPlatformName());
        list.add(AdPlatform.GDT.getPlatformName());
        list.add("mobvista");
        return list;
    }

    /**
     * The three color getters return fixed int constants; nothing in this class uses them, so the
     * callers decide where each one is applied.
     */
    protected static int getTitleColor() {
        return 0xffffbb33;
    }

    protected static int getHighlightColor(){
        return 0xff99cc00;
    }

    protected static int getWarningColor(){
        return 0xffff4444;
    }

    /**
     * The version is a fixed literal rather than being read from the build.
     * UPRewardVideoDebugActivity appends it to its page title.
     */
    protected static String getVersionName(){
        return "3006.4";
    }
}
