/*
 * Exposes the SDK to a Unity game as static methods. Each method first records Unity's current
 * activity and the engine type through bind. It then hands the call to the banner, interstitial,
 * video or exit bridge singleton, after giving that bridge the activity and this class's single
 * instance as its callback. The bridges answer through invokeUnitySendMessage, which wraps the
 * text and placement id in JSON and sends it to the GameObject named by UNITY_OBJECT.
 */
package com.up.ads.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.up.ads.UPAdsSdk;
import com.up.ads.tool.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Unity game's side of the SDK. The game calls the static methods (through
 * AndroidJavaClass("com.up.ads.unity.PolyProxy")); each call hands the bridges Unity's current
 * activity. The bridges' messages go to UnityPlayer.UnitySendMessage(UNITY_OBJECT, function,
 * {"message": ..., "cpPlaceId": ...}), so the C# side has one method per message name on the
 * GameObject UNITY_OBJECT.
 */
public class PolyProxy extends BaseProxy implements PolyProxyCallback {
    /**
     * The GameObject on the C# side that receives every message. Renaming it here stops delivery
     * unless the scene's object carries the same name.
     */
    private static final String UNITY_OBJECT = "PolyProxy";

    /**
     * The one callback instance that all four bridges receive. The private constructor keeps it
     * the only one.
     */
    private static final PolyProxy sProxy = new PolyProxy();

    private PolyProxy() {
    }

    /**
     * True inside a game whose engine bridge has started the SDK; a plain app has engine type 0.
     */
    public static boolean isUnityGame() {
        // bind sets the engine type on any bridged call, even one made while the activity is null.
        // So this turns true after the game's first call into this class.
        return getGameEngineType() > 0;
    }

    /**
     * Starts the SDK for the game; zone is UPAdsSdk.UPAdsGlobalZone's ordinal (0 foreign,
     * 1 domestic, 2 by IP). The game is in front when it starts, so its banners have the focus.
     */
    public static void initSdk(int zone) {
        Activity activity = bind();
        // This runs before the null check, so the banner bridge gets the focus even when the SDK
        // can't start.
        onApplicationFocus(true);
        if (activity == null) {
            unityLogi("PolyProxy ===>", "initSdk fail, UnityPlayer.currentActivity is null");
            return;
        }
        UPAdsSdk.UPAdsGlobalZone[] zones = UPAdsSdk.UPAdsGlobalZone.values();
        // A zone of -1, or any value not below values().length, picks UPAdsGlobalZoneAuto instead
        // of throwing an index exception.
        UPAdsSdk.init(activity, zone >= 0 && zone < zones.length ? zones[zone] : UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto);
    }

    public static void showTopBanner(String cpPlaceId) {
        // banner() rebinds the activity and callback before every call, so the bridge acts on the
        // activity that is current at this call.
        banner().showBanner(cpPlaceId, UPAdSDKUnityBannerImpl.Banner_Layout_Top);
    }

    public static void showBottomBanner(String cpPlaceId) {
        banner().showBanner(cpPlaceId, UPAdSDKUnityBannerImpl.Banner_Layout_Bottom);
    }

    public static void hideTopBanner() {
        banner().hideBanner(UPAdSDKUnityBannerImpl.Banner_Layout_Top);
    }

    public static void hideBottomBanner() {
        banner().hideBanner(UPAdSDKUnityBannerImpl.Banner_Layout_Bottom);
    }

    public static void removeBanner(String cpPlaceId) {
        banner().removeBanner(cpPlaceId);
    }

    public static void setTopBannerTopPadding(int topPadding) {
        banner().setTopBannerTopPadding(topPadding);
    }

    public static void loadInterstitial(String cpPlaceId) {
        interstitial().loadInterstitial(cpPlaceId);
    }

    public static boolean isInterstitialReady(String cpPlaceId) {
        return interstitial().isInterstitialReady(cpPlaceId);
    }

    public static void showInterstitial(String cpPlaceId) {
        interstitial().showInterstitial(cpPlaceId);
    }

    public static void reportInterstitialClicked(String cpPlaceId, String msg) {
        interstitial().reportInterstitialClicked(cpPlaceId, msg);
    }

    public static void reportInterstitialDisplayed(String cpPlaceId, String msg) {
        interstitial().reportInterstitialDisplayed(cpPlaceId, msg);
    }

    public static void reportInterstitialClosed(String cpPlaceId, String msg) {
        interstitial().reportInterstitialClosed(cpPlaceId, msg);
    }

    /**
     * The reward video is loaded and checked without a placement id. Only showReward names one.
     */
    public static void loadRewardVideo() {
        video().loadRewardVideo();
    }

    public static boolean isRewardReady() {
        return video().isRewardReady();
    }

    public static void showReward(String cpPlaceId) {
        video().showReward(cpPlaceId);
    }

    public static void reportRewardClose(String msg) {
        video().reportRewardClose(msg);
    }

    public static void reportRewardCancel(String msg) {
        video().reportRewardCancel(msg);
    }

    public static void reportRewardClick(String msg) {
        video().reportRewardClick(msg);
    }

    public static void reportRewardGiven(String msg) {
        video().reportRewardGiven(msg);
    }

    public static void reportPluginShow(String msg) {
        video().reportPluginShow(msg);
    }

    public static void loadExitAd() {
        exit().loadExitAd();
    }

    /**
     * For the game's back key.
     */
    public static void showExitAd() {
        exit().showExitAd();
    }

    public static void unityLogi(String tag, String msg) {
        // Logs at info level through the SDK Logger, with the tag and message joined by one space.
        Logger.info(tag + " " + msg);
    }

    @Override
    public void invokeUnitySendMessage(String function, String message, String cpPlaceId) {
        JSONObject payload = new JSONObject();
        try {
            // Nulls become empty strings, so the C# side gets text for both keys. For example, a
            // message with no placement sends {"message":"...","cpPlaceId":""}.
            payload.put("message", message == null ? "" : message);
            payload.put("cpPlaceId", cpPlaceId == null ? "" : cpPlaceId);
        } catch (JSONException e) {
            // If a put fails, the message is still sent, carrying only the keys added before the
            // failure.
            Logger.error("PolyProxy " + function + ": " + e.getMessage());
        }
        unityLogi("PolyProxy ===>", function + " " + payload);
        // The payload travels as one JSON string, the single argument UnitySendMessage passes to
        // the C# method named function.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, function, payload.toString());
    }

    private static Activity bind() {
        // Read again on each call, so the bridges follow whichever activity Unity holds at that
        // moment.
        Activity activity = UnityPlayer.currentActivity;
        // attach records engine type 1 even for a null activity, but it updates the orientation
        // only when an activity is present.
        attach(ENGINE_TYPE_UNITY, activity);
        return activity;
    }

    private static UPAdSDKUnityBannerImpl banner() {
        UPAdSDKUnityBannerImpl impl = UPAdSDKUnityBannerImpl.getInstance();
        // The activity and callback are set before the bridge is returned, so the caller's bridge
        // method sees both.
        impl.setGameActivity(bind());
        impl.setPolyProxyCallback(sProxy);
        return impl;
    }

    private static UPAdSDKUnityInterstitialImpl interstitial() {
        // The interstitial, video and exit helpers follow the same pattern through setActivity and
        // setUnityCallback.
        UPAdSDKUnityInterstitialImpl impl = UPAdSDKUnityInterstitialImpl.getInstance();
        impl.setActivity(bind());
        impl.setUnityCallback(sProxy);
        return impl;
    }

    private static UPAdSDKUnityVideoImpl video() {
        UPAdSDKUnityVideoImpl impl = UPAdSDKUnityVideoImpl.getInstance();
        impl.setActivity(bind());
        impl.setUnityCallback(sProxy);
        return impl;
    }

    private static UPAdSDKUnityExitImpl exit() {
        UPAdSDKUnityExitImpl impl = UPAdSDKUnityExitImpl.getInstance();
        impl.setActivity(bind());
        impl.setUnityCallback(sProxy);
        return impl;
    }
}
