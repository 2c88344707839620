/*
 * Chooses the adapter factory for an ad type: InterstitialAdapter for INTERSTITIAL,
 * ExitAdapterProvider for EXIT and DefaultAdapterFactory for REWARDVIDEO. Every other type,
 * including BANNER and RECTANGLE, gets null, so callers must check for it before calling
 * createAdapter with a platform name.
 */
package com.up.ads.adapter.common;

import android.content.Context;

import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.exit.ExitAdapterProvider;
import com.up.ads.adapter.interstitial.InterstitialAdapter;
import com.up.ads.adapter.factory.DefaultAdapterFactory;

/**
 * 广告对象工厂类
 */
public abstract class AdAdapterFactory {
    /**
     * 创建广告工厂对象
     *
     * @param type 根据广告类型创建相应的广告工厂
     */
    public static AdAdapterFactory getFactory(AdType type) {

        if (AdType.INTERSTITIAL == type) {
            return new InterstitialAdapter();
        }

        if (AdType.EXIT == type) {
            return new ExitAdapterProvider();
        }

        if (AdType.REWARDVIDEO == type) {
            return new DefaultAdapterFactory();
        }

        return null;
    }

    public abstract AdBaseAdapter createAdapter(Context context, String platformName);

}
