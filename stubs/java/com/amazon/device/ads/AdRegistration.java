// Stand-in for the Amazon Mobile Ads SDK's AdRegistration (com.amazon.device.ads), for building and running without the real SDK.
package com.amazon.device.ads;

public class AdRegistration {

    private static volatile String appKey;

    public static void setAppKey(String appKey) {
        AdRegistration.appKey = appKey;
    }

    static String getAppKey() {
        return appKey;
    }
}
