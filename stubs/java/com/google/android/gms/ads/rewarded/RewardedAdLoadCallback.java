// Stand-in for the AdMob SDK's RewardedAdLoadCallback (com.google.android.gms.ads.rewarded), for building and running without the real SDK.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
