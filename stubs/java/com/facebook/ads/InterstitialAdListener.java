// Stand-in for the Facebook Audience Network SDK's InterstitialAdListener (com.facebook.ads), for building and running without the real SDK.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
