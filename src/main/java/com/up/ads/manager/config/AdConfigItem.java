package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.trigger.TriggerParam;

import java.util.ArrayList;

/**
 * One ad position of the online config: its type, name, affs and the limits for loading and
 * showing them.
 */
public abstract class AdConfigItem {
    private final AdType adType;
    private String name;
    private boolean onlyWifi;
    private TriggerParam triggerParam;
    private ArrayList<AdConfig2> adConfigs = new ArrayList<>();
    /**
     * init_number: how many affs load at once. Below 0 (the default, also for an absent value)
     * loads all of them, 0 loads none.
     */
    private int initNumber = -1;
    protected long extraDelay;

    protected AdConfigItem(AdType adType) {
        this.adType = adType;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdId() {
        return getName();
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public TriggerParam getTriggerParam() {
        return triggerParam;
    }

    public void setTriggerParam(TriggerParam triggerParam) {
        this.triggerParam = triggerParam;
    }

    public ArrayList<AdConfig2> getAffInfoList() {
        return adConfigs;
    }

    public ArrayList<AdConfig2> getAdConfigs() {
        return getAffInfoList();
    }

    public void setAdConfigs(ArrayList<AdConfig2> adConfigs) {
        this.adConfigs = adConfigs;
    }

    public int getParallelCount() {
        return initNumber;
    }

    public void setInitNumber(int initNumber) {
        this.initNumber = initNumber;
    }

    /**
     * Milliseconds a preload waits on top of the per-type preload delay.
     */
    public long getExtraDelay() {
        return extraDelay;
    }
}
