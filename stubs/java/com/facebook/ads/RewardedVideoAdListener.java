// Stand-in for the Facebook Audience Network SDK's RewardedVideoAdListener (com.facebook.ads), for building and running without the real SDK.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
