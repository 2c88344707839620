// Stand-in for the Amazon Mobile Ads SDK's AdSize (com.amazon.device.ads), for building and running without the real SDK.
package com.amazon.device.ads;

public enum AdSize {
    SIZE_300x250,
    SIZE_320x50
}
