// Stand-in for the AppLovin SDK's AppLovinSdkSettings (com.applovin.sdk), for building and running without the real SDK.
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
