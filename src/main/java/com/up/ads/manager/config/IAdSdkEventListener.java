package com.up.ads.manager.config;

import android.content.Context;

import java.util.Map;

/**
 * The ad-check hook: told when the SDK starts, which affs are bound, and asked to check a loaded
 * ad. OnlineConfig calls it only while a call_auction_s3 flag is on.
 */
public interface IAdSdkEventListener {
    void onAdSdkLaunch(Context context);

    void onAdSdkBindAff(String affName);

    /**
     * The listener comes as a plain Object, so an implementation has to cast it to use it.
     */
    void onAdSdkCheck(Map<String, Object> data, Object listener);

    String getAdSdkCheckId(String affName);
}
