package com.up.ads.wrapper.video;

/**
 * 激励视频展示过程的回调，由广告使用方设置
 */
public interface UPRewardVideoAdListener {
    void onVideoAdDisplayed();

    void onVideoAdClicked();

    /**
     * 用户获得奖励；在 onVideoAdClosed 之前回调
     */
    void onVideoAdReward();

    /**
     * 用户没有获得奖励；在 onVideoAdClosed 之前回调
     */
    void onVideoAdDontReward(String reason);

    /**
     * Called once per show. Before it, at most one of onVideoAdReward and onVideoAdDontReward has
     * been called, never both.
     */
    void onVideoAdClosed();
}
