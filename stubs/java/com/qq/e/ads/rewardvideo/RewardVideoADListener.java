// Stand-in for the GDT (Tencent) SDK's RewardVideoADListener (com.qq.e.ads.rewardvideo), for building and running without the real SDK.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface RewardVideoADListener {

    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
