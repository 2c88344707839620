// Stand-in for the OneWay SDK's OWRewardedAdListener (mobi.oneway.sdk), for building and running without the real SDK.
package mobi.oneway.sdk;

public interface OWRewardedAdListener {
    void onAdReady();

    void onAdShow(String tag);

    void onAdClick(String tag);

    void onAdClose(String tag, OnewayAdCloseType type);

    void onSdkError(OnewaySdkError error, String message);
}
