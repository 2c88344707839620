package com.beldedor.playablead.app;

/**
 * Callbacks an ad object gives the app for a reward ad: the load and show events, plus the reward
 * outcome.
 */
public interface PlayableRewardListener {

    void onAdLoaded();

    void onAdLoadFailed();

    void onAdDisplayed();

    void onAdClosed();

    void onAdClicked();

    void onAdReward();

    // the ad was closed before the reward was earned
    void onAdNoReward(String type);
}
