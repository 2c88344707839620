// Stand-in for the Amazon Mobile Ads SDK's AdProperties (com.amazon.device.ads), for building and running without the real SDK.
package com.amazon.device.ads;

public class AdProperties {

    AdProperties() {
    }
}
