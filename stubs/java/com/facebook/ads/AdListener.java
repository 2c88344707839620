// Stand-in for the Facebook Audience Network SDK's AdListener (com.facebook.ads), for building and running without the real SDK.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
