package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdType;

/**
 * The exit ad position.
 */
public class ExitConfig extends AdConfigItem {
    /**
     * The type is always EXIT, and this class has no settings of its own.
     */
    public ExitConfig() {
        super(AdType.EXIT);
    }
}
