/*
 * Fixes the ad type to INTERSTITIAL for every interstitial network adapter.
 */
package com.up.ads.adapter.interstitial.network;

import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.common.AdType;

/**
 * Interstitial  适配器基类
 */
public abstract class InterstitialBaseAdapter extends AdBaseAdapter {

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

}
