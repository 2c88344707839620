// Stand-in for the AppLovin SDK's AppLovinAdLoadListener (com.applovin.sdk), for building and running without the real SDK.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
