/*
 * The caller picks the AdType, so the same class serves both banner and rectangle positions;
 * reloadTimes stays 0 until set.
 */
package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdType;

/**
 * A banner or rectangle position.
 */
public class BannerConfig extends AdConfigItem {
    private int reloadTimes;

    public BannerConfig(AdType adType) {
        super(adType);
    }

    public int getReloadTimes() {
        return reloadTimes;
    }

    public void setReloadTimes(int reloadTimes) {
        this.reloadTimes = reloadTimes;
    }
}
