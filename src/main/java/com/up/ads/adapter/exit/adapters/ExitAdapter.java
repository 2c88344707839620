package com.up.ads.adapter.exit.adapters;

import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.exit.inner.InnerExitCallback;

/**
 * Exit 适配器基类; the screen events go to the listener the exit wrapper set.
 */
public abstract class ExitAdapter extends AdBaseAdapter {

    protected InnerExitCallback listener;

    @Override
    public AdType getAdType() {
        return AdType.EXIT;
    }

    /**
     * UPExitAd sets this right before show(), so the screen events go to its callback.
     */
    public void setListener(InnerExitCallback listener) {
        this.listener = listener;
    }
}
