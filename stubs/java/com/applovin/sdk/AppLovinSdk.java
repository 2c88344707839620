// Stand-in for the AppLovin SDK's AppLovinSdk (com.applovin.sdk), for building and running without the real SDK.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {

    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();

    private final AppLovinAdService adService;

    private AppLovinSdk(String sdkKey) {
        adService = new AppLovinAdService(sdkKey);
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return INSTANCES.computeIfAbsent(sdkKey, AppLovinSdk::new);
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
