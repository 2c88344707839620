// Stand-in for the Facebook Audience Network bidding kit's FBAdBidFormat (com.facebook.bidding), for building and running without the real kit.
package com.facebook.bidding;

public enum FBAdBidFormat {
    INTERSTITIAL,
    REWARDED_VIDEO
}
