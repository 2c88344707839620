// Stand-in for the AppLovin SDK's AppLovinPrivacySettings (com.applovin.sdk), for building and running without the real SDK.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private static volatile boolean hasUserConsent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }
}
