// Stand-in for the Toutiao (Pangle) SDK's TTAdManager (com.bytedance.sdk.openadsdk), for building and running without the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    private String appId;
    private String name;

    TTAdManager() {
    }

    public TTAdManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TTAdManager setName(String name) {
        this.name = name;
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, appId);
    }
}
