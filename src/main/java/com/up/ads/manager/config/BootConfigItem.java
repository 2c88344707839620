/*
 * Interstitial position settings: request type, cache time, show-delay range and remove-ad dialog
 * flag, each stored as given with no checks on its range.
 */
package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdType;

/**
 * An interstitial position. Its request type ("ad_type" in the config, e.g. "boot") is a string
 * apart from the AdType, which is always INTERSTITIAL.
 */
public class BootConfigItem extends AdConfigItem {
    /**
     * Starts empty, and setRequestType turns null into empty, so getRequestType and getType never
     * return null.
     */
    private String requestType = "";
    private int cacheTime;
    private long delayShowMin;
    private long delayShowMax;
    private boolean showRemoveAdMsg;

    public BootConfigItem() {
        super(AdType.INTERSTITIAL);
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType == null ? "" : requestType;
    }

    public String getRequestType() {
        return requestType;
    }

    /**
     * Gives the same value as getRequestType under a second name.
     */
    public String getType() {
        return getRequestType();
    }

    public void setCacheTime(int cacheTimeMills) {
        this.cacheTime = cacheTimeMills;
    }

    public void setDelayInit(long delayInitMills) {
        // Writes the inherited extraDelay field rather than a field of this class, so the init
        // delay is read back through the base class.
        this.extraDelay = delayInitMills;
    }

    public void setDelayShowMin(long delayShowMin) {
        this.delayShowMin = delayShowMin;
    }

    public long getMinShowDelayMills() {
        return delayShowMin;
    }

    public void setDelayShowMax(long delayShowMax) {
        this.delayShowMax = delayShowMax;
    }

    public long getMaxShowDelayMills() {
        return delayShowMax;
    }

    public void setShowRemoveAdMsg(boolean showRemoveAdMsg) {
        this.showRemoveAdMsg = showRemoveAdMsg;
    }

    public boolean isRemoveAdDialogEnabled() {
        return showRemoveAdMsg;
    }
}
