/*
 * Two results for one load request: an ad became ready, or polling gave up.
 */
package com.up.ads.wrapper.video;

/**
 * RewardVideoAdWrapper.load 的结果
 */
public interface UPRewardVideoLoadCallback {
    void onLoadSuccessed();

    void onLoadFailed();
}
