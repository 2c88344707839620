// Stand-in for the Amazon Mobile Ads SDK's Ad (com.amazon.device.ads), for building and running without the real SDK.
package com.amazon.device.ads;

public interface Ad {
}
