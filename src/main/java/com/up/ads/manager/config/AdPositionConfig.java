/*
 * Holds a rewarded-video position's settings on top of the shared config item, fixing its AdType
 * at REWARDVIDEO in the constructor.
 */
package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdType;

/**
 * The rewarded video position.
 */
public class AdPositionConfig extends AdConfigItem {
    private int minRewardTime;
    /**
     * Starts true, so a position whose config never sets it is shown.
     */
    private boolean showAd = true;

    public AdPositionConfig() {
        super(AdType.REWARDVIDEO);
    }

    public void setMinRewardTime(int minRewardTime) {
        this.minRewardTime = minRewardTime;
    }

    public int getMinRewardTime() {
        return minRewardTime;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public boolean isShowAd() {
        return showAd;
    }
}
