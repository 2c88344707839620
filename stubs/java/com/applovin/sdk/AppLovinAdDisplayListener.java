// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener (com.applovin.sdk), for building and running without the real SDK.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
