// Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener (com.applovin.sdk), for building and running without the real SDK.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
