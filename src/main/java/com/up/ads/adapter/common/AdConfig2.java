package com.up.ads.adapter.common;

import android.text.TextUtils;

/**
 * 广告配置参数
 */
public class AdConfig2 {

    public AdType adType;

    /**
     * 广告平台标识
     */
    public String platformKey;
    /**
     * 平台名称
     */
    public String platformName;

    /**
     * 平台广告展示显示
     */
    public String displayText;

    //region==============================================平台独立参数==============================================
    /**
     * 集合广告平台广告位
     */
    public String slotSuffix;

    /**
     * Unity/Vungle/GDT/IronSource广告位ID
     */
    public String placementId;

    /**
     * nend广告位ID
     */
    public int nendSpotId;

    /**
     * 分贝广告位ID
     */
    public String playableAdsId;

    /**
     * Maio/Applovin/Adcolony广告位ID
     */
    public String zoneId;

    /**
     * Chartboost广告位ID
     */
    public String chartboostLocation;

    /**
     * 今日头条广告位
     */
    public String toutiaoSlot;

    /**
     * mobvista广告位id
     */
    public String mobvistaUnit;
    //endregion==========================================平台独立参数==============================================

    public String adUnitId;

    public String adTitle;
    public String adDescription;
    public String creativeId;
    public String iconUrl;
    public String trackingId;
    public boolean hasTracking;
    public String clickUrl;
    public String adMarkup;

    public String appId;

    public String sdkVersion;

    public boolean autoRefresh;

    public int refreshInterval;

    public String adMarkupTag;
    public String bidPrice;

    public long timeoutMs;
    public long cacheTimeMs;

    public String landingUrl;

    public String rewardName;
    public String rewardAmount;

    public int widthPx;

    public AdConfig2(AdType adType) {
        this.adType = adType;
    }

    /**
     * 构造唯一的key
     */
    public String buildKey() {
        // Builds the identity of a config from its type, platform and that platform's slot field;
        // equals relies on this. For example, a VK banner with slotSuffix "123" gives "vk_123". It
        // throws if platformKey is null, and a null slot field shows up in the key as "null".
        StringBuilder builder = new StringBuilder();
        if (adType == AdType.BANNER || adType == AdType.RECTANGLE) {
            if (platformKey.equals(AdPlatform.GDT.getPlatformName())) {
                return builder.append(platformKey).append("_").append(placementId).toString();
            }

            if (platformKey.equals(AdPlatform.ADMOB.getPlatformName())
                    || platformKey.equals(AdPlatform.FACEBOOK.getPlatformName())
                    || platformKey.equals(AdPlatform.VK.getPlatformName())) {
                return builder.append(platformKey).append("_").append(slotSuffix).toString();
            }

            return builder.append(platformKey).append("_").append(slotSuffix).toString();

        } else if (adType == AdType.EXIT) {
            // Exit ads are keyed by platform alone, so two exit configs for the same platform
            // count as equal.
            return platformKey;
        } else if (adType == AdType.INTERSTITIAL) {
            if (platformKey.equals(AdPlatform.ADMOB.getPlatformName())
                    || platformKey.equals(AdPlatform.FACEBOOK.getPlatformName())
                    || platformKey.equals(AdPlatform.INNER.getPlatformName())
                    || platformKey.equals(AdPlatform.VK.getPlatformName())) {
                return builder.append(platformKey).append("_").append(slotSuffix).toString();
            }
            if (platformKey.equals(AdPlatform.UNITY.getPlatformName())
                    || platformKey.equals(AdPlatform.VUNGLE.getPlatformName())
                    || platformKey.equals(AdPlatform.GDT.getPlatformName())) {
                return builder.append(platformKey).append("_").append(placementId).toString();
            }
            if (platformKey.equals(AdPlatform.AMAZON.getPlatformName())) {
                return platformKey;
            }
            if (platformKey.equals(AdPlatform.CHARTBOOST.getPlatformName())) {
                return builder.append(platformKey).append("_").append(chartboostLocation).toString();
            }
            if (platformKey.equals(AdPlatform.TOUTIAO.getPlatformName()) || platformKey.equals(AdPlatform.TOUTIAO_V.getPlatformName())) {
                return builder.append(platformKey).append("_").append(toutiaoSlot).toString();
            }
            if (platformKey.equals(AdPlatform.MAIO.getPlatformName()) || platformKey.equals(AdPlatform.APPLOVIN.getPlatformName()) || platformKey.equals(AdPlatform.ADCOLONY.getPlatformName())) {
                return builder.append(platformKey).append("_").append(zoneId).toString();
            }
            if (platformKey.equals(AdPlatform.NEND.getPlatformName())) {
                return builder.append(platformKey).append("_").append(nendSpotId).toString();
            }
            if (platformKey.equals(AdPlatform.PLAYABLEADS.getPlatformName()) || platformKey.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())) {
                return builder.append(platformKey).append("_").append(playableAdsId).toString();
            }
            if (platformKey.equals(AdPlatform.ADMOB_R.getPlatformName())) {
                // Every admob reward config maps to one fixed key, so they all compare as
                // duplicates whatever their slot.
                return "admob_reward_video";
            }
            if (platformKey.equals(AdPlatform.FACEBOOK_R.getPlatformName())) {
                return builder.append("facebook_rd_").append(slotSuffix).toString();
            }
            if (platformKey.equals(AdPlatform.IRONSOURCE.getPlatformName())) {
                // This side effect writes "0" into placementId when it is empty, so calling
                // buildKey changes the config.
                if (TextUtils.isEmpty(placementId)) placementId = "0";
                // Interstitial and reward IronSource keys differ only by "_i_" and "_r_", for
                // example "ironsource_i_0" and "ironsource_r_0".
                return builder.append(AdPlatform.IRONSOURCE.getPlatformName()).append("_i_").append(placementId).toString();
            }
            if (platformKey.equals(AdPlatform.IRONSOURCE_R.getPlatformName())) {
                if (TextUtils.isEmpty(placementId)) placementId = "0";
                return builder.append(AdPlatform.IRONSOURCE.getPlatformName()).append("_r_").append(placementId).toString();
            }

            if (platformKey.equals("mobvista")) {
                return builder.append(platformKey).append("_").append(mobvistaUnit).toString();
            }

            return platformKey;
        } else if (adType == AdType.REWARDVIDEO) {

            if (platformKey.equals(AdPlatform.ONEWAY.getPlatformName())
                    || platformKey.equals(AdPlatform.PLAYABLEADS.getPlatformName())
                    || platformKey.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())
            ) {
                return platformKey;
            }


            if (platformKey.equals(AdPlatform.CHARTBOOST.getPlatformName())) {
                return builder.append(platformKey).append("_").append(chartboostLocation).toString();
            }

            if (platformKey.equals(AdPlatform.TOUTIAO.getPlatformName())) {
                return builder.append(platformKey).append("_").append(toutiaoSlot).toString();
            }

            if (platformKey.equals(AdPlatform.VUNGLE.getPlatformName())
                    || platformKey.equals(AdPlatform.UNITY.getPlatformName())
                    || platformKey.equals(AdPlatform.GDT.getPlatformName())) {
                return builder.append(platformKey).append("_").append(placementId).toString();
            }

            if (platformKey.equals(AdPlatform.IRONSOURCE.getPlatformName())) {
                if (TextUtils.isEmpty(placementId)) placementId = "0";
                // In rewarded video, the plain ironsource key uses "_r_", which matches the
                // reward-interstitial key format used in INTERSTITIAL.
                return builder.append(platformKey).append("_r_").append(placementId).toString();
            }


            if (platformKey.equals(AdPlatform.VK.getPlatformName())) {
                return builder.append(platformKey).append("_").append(slotSuffix).toString();
            }

            if (platformKey.equals(AdPlatform.NEND.getPlatformName())) {
                return builder.append(platformKey).append("_").append(nendSpotId).toString();
            }

            if (platformKey.equals(AdPlatform.MAIO.getPlatformName())
                    || platformKey.equals(AdPlatform.APPLOVIN.getPlatformName())
                    || platformKey.equals(AdPlatform.ADCOLONY.getPlatformName())) {
                return builder.append(platformKey).append("_").append(zoneId).toString();
            }

            if (platformKey.equals(AdPlatform.ADMOB.getPlatformName())) {
                return "admob_reward_video";
            }

            if (platformKey.equals(AdPlatform.ADMOB_NEW.getPlatformName())) {
                // This reads the mobvistaUnit field, not a field specific to admob.
                return builder.append("admob_new_").append(mobvistaUnit).toString();
            }

            if (platformKey.equals(AdPlatform.FACEBOOK.getPlatformName())) {
                return builder.append("facebook_rd_").append(slotSuffix).toString();
            }

            if (platformKey.equals("mobvista")) {
                return builder.append(platformKey).append("_").append(mobvistaUnit).toString();
            }

            return platformKey;
        }

        return platformKey;
    }

    /**
     * Equality is by buildKey only, so configs that differ in other fields can still be equal.
     * hashCode is not overridden to match, so hash-based collections will not treat equal configs
     * as the same.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AdConfig2) {
            AdConfig2 config2 = (AdConfig2) obj;
            return this.buildKey().equals(config2.buildKey());
        }
        return false;
    }

    @Override
    public String toString() {
        return displayText;
    }

}
