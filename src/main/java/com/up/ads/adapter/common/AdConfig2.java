/*
 * Holds one ad source's settings for a given ad type, with a slot field per network and shared
 * display, bidding and caching values. Its identity is the key from buildKey, which joins affName
 * with the slot field that network uses for the config's adType. The five key accessors and equals
 * all recompute that key on each call, so changing a field changes the key. buildKey writes
 * defaults back into location and placementId when they are empty. toString returns the raw JSON
 * of the entry rather than a summary.
 */
package com.up.ads.adapter.common;

import android.text.TextUtils;

/**
 * 广告配置参数
 */
public class AdConfig2 {

    /**
     * Public and mutable. buildKey branches on it, and a type it does not list, or null, gives
     * affName alone as the key.
     */
    public AdType adType;

    /**
     * 广告平台标识（aff_name）
     */
    public String affName;

    /**
     * 联盟配置原文（affs 中这一项的 json）
     */
    public String rawJson;

    //region==============================================平台独立参数==============================================
    /**
     * 集合广告平台广告位（aff_key），Facebook 为 "appId_placementId"
     */
    public String affKey;

    /**
     * Unity/Vungle/GDT/IronSource广告位ID
     */
    public String placementId;

    /**
     * nend广告位ID和apiKey
     */
    public int spotId;
    /**
     * Only spotId is part of a nend key; apiKey is not.
     */
    public String apiKey;

    /**
     * Maio/Applovin/Adcolony广告位ID
     */
    public String zoneId;

    /**
     * Chartboost广告位
     */
    public String location;

    /**
     * 今日头条广告位
     */
    public String slotId;

    /**
     * Used in the key of PlayableAds interstitials; PlayableAds rewarded configs use the name
     * alone.
     */
    public String appKey;
    public String rewardId;
    public String vungleIds;
    public String appSign;
    public String mediaId;
    public String publisherId;
    public String adcolonyIds;
    public String sdkKey;
    public String clientId;
    public String spaceId;
    public String accountId;
    public int cType;
    //endregion==========================================平台独立参数==============================================

    public String adUnitId;

    public String adDescription;
    public String creativeId;
    public String iconUrl;
    public String trackingId;
    public boolean hasTracking;
    public String clickUrl;

    public String appId;

    public String sdkVersion;

    public boolean autoRefresh;

    public int refreshInterval;

    public String adMarkupTag;
    public String bidPrice;

    public long timeoutMs;
    /**
     * 缓存有效时间（毫秒，aff_ttl×1000）
     */
    public long ttl;

    public String landingUrl;

    public String rewardName;
    public String rewardAmount;

    public int widthPx;

    /**
     * 是否开启 bidding（open_i_b）
     */
    public boolean openIb;

    /**
     * 所属广告位的名称和样式；插屏的关闭按钮显示时间；退出广告的类型、列表数量和是否显示更多
     */
    public String positionName;
    public String layout;
    public long autoClose;
    public String exitAdsType;
    public int listNumber;
    public boolean showMore;

    /**
     * 展示时的广告位，由展示它的 wrapper 写入
     */
    public String placement;

    /**
     * The only constructor; every other field starts as null, 0 or false until assigned.
     */
    public AdConfig2(AdType adType) {
        this.adType = adType;
    }

    /**
     * 构造唯一的key
     */
    public String buildKey() {
        // Builds the identity of a config from its type, platform and that platform's slot field;
        // equals relies on this. For example, a VK banner with affKey "123" gives "vk_123". It
        // throws if affName is null, and a null slot field shows up in the key as "null".
        StringBuilder builder = new StringBuilder();
        // Banners and rectangles use placementId for GDT and affKey for every other network; the
        // two affKey returns give the same form.
        if (adType == AdType.BANNER || adType == AdType.RECTANGLE) {
            if (affName.equals(AdPlatform.GDT.getPlatformName())) {
                return builder.append(affName).append("_").append(placementId).toString();
            }

            if (affName.equals(AdPlatform.ADMOB.getPlatformName())
                    || affName.equals(AdPlatform.FACEBOOK.getPlatformName())
                    || affName.equals(AdPlatform.VK.getPlatformName())) {
                return builder.append(affName).append("_").append(affKey).toString();
            }

            return builder.append(affName).append("_").append(affKey).toString();

        } else if (adType == AdType.EXIT) {
            // Exit configs are keyed by platform name alone, so two exit configs of one platform
            // are equal.
            return affName;
        } else if (adType == AdType.INTERSTITIAL) {
            if (affName.equals(AdPlatform.ADMOB.getPlatformName())
                    || affName.equals(AdPlatform.FACEBOOK.getPlatformName())
                    || affName.equals(AdPlatform.INNER.getPlatformName())
                    || affName.equals(AdPlatform.VK.getPlatformName())) {
                return builder.append(affName).append("_").append(affKey).toString();
            }
            if (affName.equals(AdPlatform.UNITY.getPlatformName())
                    || affName.equals(AdPlatform.VUNGLE.getPlatformName())
                    || affName.equals(AdPlatform.GDT.getPlatformName())) {
                return builder.append(affName).append("_").append(placementId).toString();
            }
            if (affName.equals(AdPlatform.AMAZON.getPlatformName())) {
                // Amazon interstitials are keyed by name alone, so all such configs are equal.
                return affName;
            }
            if (affName.equals(AdPlatform.CHARTBOOST.getPlatformName())) {
                // The Chartboost adapters load an empty location as "Default"; the key follows.
                if (TextUtils.isEmpty(location)) location = "Default";
                return builder.append(affName).append("_").append(location).toString();
            }
            if (affName.equals(AdPlatform.TOUTIAO.getPlatformName()) || affName.equals(AdPlatform.TOUTIAO_V.getPlatformName())) {
                return builder.append(affName).append("_").append(slotId).toString();
            }
            if (affName.equals(AdPlatform.MAIO.getPlatformName()) || affName.equals(AdPlatform.APPLOVIN.getPlatformName()) || affName.equals(AdPlatform.ADCOLONY.getPlatformName())) {
                return builder.append(affName).append("_").append(zoneId).toString();
            }
            if (affName.equals(AdPlatform.NEND.getPlatformName())) {
                // spotId is an int, so an unset one still gives a key, for example nend_0.
                return builder.append(affName).append("_").append(spotId).toString();
            }
            if (affName.equals(AdPlatform.PLAYABLEADS.getPlatformName()) || affName.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())) {
                return builder.append(affName).append("_").append(appKey).toString();
            }
            if (affName.equals(AdPlatform.ADMOB_R.getPlatformName())) {
                // A fixed key, so every ADMOB_R interstitial config equals every other. The string
                // matches ADMOB rewarded video below.
                return "admob_reward_video";
            }
            if (affName.equals(AdPlatform.FACEBOOK_R.getPlatformName())) {
                // Keyed with the prefix facebook_rd_ rather than affName, the same form as
                // FACEBOOK rewarded video below, so affKey 42 gives facebook_rd_42.
                return builder.append("facebook_rd_").append(affKey).toString();
            }
            if (affName.equals(AdPlatform.IRONSOURCE.getPlatformName())) {
                // An empty placementId is set to "0" on the object itself, so the key becomes
                // ironsource_i_0 and the field stays "0" afterwards.
                if (TextUtils.isEmpty(placementId)) placementId = "0";
                return builder.append(AdPlatform.IRONSOURCE.getPlatformName()).append("_i_").append(placementId).toString();
            }
            if (affName.equals(AdPlatform.IRONSOURCE_R.getPlatformName())) {
                if (TextUtils.isEmpty(placementId)) placementId = "0";
                // Uses the plain IronSource name with _r_, so placementId 7 gives ironsource_r_7,
                // the same form IronSource rewarded video produces.
                return builder.append(AdPlatform.IRONSOURCE.getPlatformName()).append("_r_").append(placementId).toString();
            }

            // mobvista has no AdPlatform constant, so it is matched by its literal name and keyed
            // by adUnitId.
            if (affName.equals("mobvista")) {
                return builder.append(affName).append("_").append(adUnitId).toString();
            }

            // Any other interstitial network is keyed by its name alone.
            return affName;
        } else if (adType == AdType.REWARDVIDEO) {

            // These rewarded networks are keyed by name alone, so PlayableAds rewarded configs
            // differ from PlayableAds interstitials, which add appKey.
            if (affName.equals(AdPlatform.ONEWAY.getPlatformName())
                    || affName.equals(AdPlatform.PLAYABLEADS.getPlatformName())
                    || affName.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())
            ) {
                return affName;
            }


            if (affName.equals(AdPlatform.CHARTBOOST.getPlatformName())) {
                // The Chartboost adapters load an empty location as "Default"; the key follows.
                if (TextUtils.isEmpty(location)) location = "Default";
                return builder.append(affName).append("_").append(location).toString();
            }

            // Only TOUTIAO is matched here; TOUTIAO_V rewarded configs fall through to the name
            // alone.
            if (affName.equals(AdPlatform.TOUTIAO.getPlatformName())) {
                return builder.append(affName).append("_").append(slotId).toString();
            }

            if (affName.equals(AdPlatform.VUNGLE.getPlatformName())
                    || affName.equals(AdPlatform.UNITY.getPlatformName())
                    || affName.equals(AdPlatform.GDT.getPlatformName())) {
                return builder.append(affName).append("_").append(placementId).toString();
            }

            if (affName.equals(AdPlatform.IRONSOURCE.getPlatformName())) {
                if (TextUtils.isEmpty(placementId)) placementId = "0";
                return builder.append(affName).append("_r_").append(placementId).toString();
            }


            if (affName.equals(AdPlatform.VK.getPlatformName())) {
                return builder.append(affName).append("_").append(affKey).toString();
            }

            if (affName.equals(AdPlatform.NEND.getPlatformName())) {
                return builder.append(affName).append("_").append(spotId).toString();
            }

            if (affName.equals(AdPlatform.MAIO.getPlatformName())
                    || affName.equals(AdPlatform.APPLOVIN.getPlatformName())
                    || affName.equals(AdPlatform.ADCOLONY.getPlatformName())) {
                return builder.append(affName).append("_").append(zoneId).toString();
            }

            if (affName.equals(AdPlatform.ADMOB.getPlatformName())) {
                return "admob_reward_video";
            }

            if (affName.equals(AdPlatform.ADMOB_NEW.getPlatformName())) {
                // ADMOB_NEW is keyed by adUnitId with the prefix admob_new_, so each unit stays
                // distinct, unlike ADMOB's fixed key.
                return builder.append("admob_new_").append(adUnitId).toString();
            }

            if (affName.equals(AdPlatform.FACEBOOK.getPlatformName())) {
                return builder.append("facebook_rd_").append(affKey).toString();
            }

            if (affName.equals("mobvista")) {
                return builder.append(affName).append("_").append(adUnitId).toString();
            }

            return affName;
        }

        return affName;
    }

    public String getKey() {
        return buildKey();
    }

    public String getAdKey() {
        return buildKey();
    }

    public String getId() {
        return buildKey();
    }

    public String getName() {
        return buildKey();
    }

    public String getAffToken() {
        return buildKey();
    }

    @Override
    public boolean equals(Object obj) {
        // Two configs are equal when their keys match, even if their types or other fields differ.
        // For example, an exit config and an unknown-type config with the same affName are equal.
        if (obj instanceof AdConfig2) {
            AdConfig2 config2 = (AdConfig2) obj;
            return this.buildKey().equals(config2.buildKey());
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns rawJson as it is, which is null when it was never set.
        return rawJson;
    }

}
