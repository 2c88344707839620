// Stand-in for the Facebook Audience Network SDK's AdSize (com.facebook.ads), for building and running without the real SDK.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    RECTANGLE_HEIGHT_250,
    INTERSTITIAL
}
