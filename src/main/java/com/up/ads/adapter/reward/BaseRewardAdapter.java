/*
 * Base for rewarded-video adapters: it reports the REWARDVIDEO type and times loads, with
 * markLoadStart stamping the clock and markLoadEnd storing the elapsed milliseconds.
 */
package com.up.ads.adapter.reward;

import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.common.AdType;

public abstract class BaseRewardAdapter extends AdBaseAdapter {

    protected long loadStartTime;
    /**
     * -1 means no load was timed, as when an already-ready ad is reported; -2 is set by
     * markInvalid.
     */
    protected long loadDuration = -1;

    @Override
    public AdType getAdType() {
        return AdType.REWARDVIDEO;
    }

    protected void markLoadStart() {
        loadStartTime = System.currentTimeMillis();
    }

    protected void markLoadEnd() {
        loadDuration = System.currentTimeMillis() - loadStartTime;
    }

    public long getLoadTime() {
        return loadDuration;
    }

    public void resetLoadTime() {
        this.loadDuration = -1;
    }

    public void markInvalid() {
        this.loadDuration = -2;
    }
}
