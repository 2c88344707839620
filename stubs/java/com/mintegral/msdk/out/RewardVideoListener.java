// Stand-in for the Mintegral (MobVista) SDK's RewardVideoListener (com.mintegral.msdk.out), for building and running without the real SDK.
package com.mintegral.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String unitId);

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onShowFail(String errorMessage);

    void onVideoAdClicked(String unitId);
}
