// Stand-in for the nend SDK's NendAdRewardedListener (net.nend.android), for building and running without the real SDK.
package net.nend.android;

public interface NendAdRewardedListener {
    void onLoaded(NendAdVideo ad);

    void onFailedToLoad(NendAdVideo ad, int errorCode);

    void onFailedToPlay(NendAdVideo ad);

    void onShown(NendAdVideo ad);

    void onClosed(NendAdVideo ad);

    void onStarted(NendAdVideo ad);

    void onStopped(NendAdVideo ad);

    void onCompleted(NendAdVideo ad);

    void onAdClicked(NendAdVideo ad);

    void onInformationClicked(NendAdVideo ad);

    void onRewarded(NendAdVideo ad, NendAdRewardItem rewardItem);
}
