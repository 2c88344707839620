// Stand-in for the maio SDK's MaioAdsListener (jp.maio.sdk.android), for building and running without the real SDK.
package jp.maio.sdk.android;

public interface MaioAdsListener {
    void onInitialized();

    void onChangedCanShow(String zoneId, boolean newValue);

    void onOpenAd(String zoneId);

    void onStartedAd(String zoneId);

    void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId);

    void onClickedAd(String zoneId);

    void onClosedAd(String zoneId);

    void onFailed(FailNotificationReason reason, String zoneId);
}
