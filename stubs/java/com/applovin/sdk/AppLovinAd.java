// Stand-in for the AppLovin SDK's AppLovinAd (com.applovin.sdk), for building and running without the real SDK.
package com.applovin.sdk;

public interface AppLovinAd {

    String getZoneId();
}
