// Stand-in for the AppLovin SDK's AppLovinAdSize (com.applovin.sdk), for building and running without the real SDK.
package com.applovin.sdk;

public enum AppLovinAdSize {
    BANNER(320, 50),
    MREC(300, 250),
    INTERSTITIAL(-1, -1);

    private final int width;
    private final int height;

    AppLovinAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
