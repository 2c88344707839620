// Stand-in for the AppLovin SDK's AppLovinAdClickListener (com.applovin.sdk), for building and running without the real SDK.
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
