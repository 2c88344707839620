package com.up.ads.unity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * The SDK's side of a game-engine bridge.
 */
public class BaseProxy {
    /**
     * Any value above 0 marks a game; isUnityGame tests for that, not for this exact value.
     */
    protected static final int ENGINE_TYPE_UNITY = 1;

    /**
     * Set by the engine bridge that hosts the SDK; 0 in a plain app.
     */
    protected static int sGameEngineType;

    /**
     * The game activity's orientation (Configuration.ORIENTATION_*), 0 while unknown. The banner
     * bridge waits for the screen to agree with it before placing the bottom banner.
     */
    protected static int sActivityOrentation;

    public static int getGameEngineType() {
        // Stays 0 until a bridge call reaches attach.
        return sGameEngineType;
    }

    /**
     * Called by the engine bridge with the game's activity on each of its calls.
     */
    protected static void attach(int engineType, Activity activity) {
        // Overwritten on every bridge call.
        sGameEngineType = engineType;
        if (activity != null) {
            // A null activity keeps the last known orientation instead of resetting it to 0.
            sActivityOrentation = orientationOf(activity);
        }
    }

    /**
     * The orientation the activity asks for, as a game locks it; its current one otherwise. A game
     * starting up can still be on the other orientation for a moment.
     */
    private static int orientationOf(Activity activity) {
        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return Configuration.ORIENTATION_LANDSCAPE;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return Configuration.ORIENTATION_PORTRAIT;
            // Unspecified, sensor and similar requests lock nothing, so the current configuration
            // decides.
            default:
                return activity.getResources().getConfiguration().orientation;
        }
    }

    /**
     * Reached only with an engine bridge in place (engine type above 0); the bridge's banners
     * replay their deferred layout and stay hidden where the game hid them.
     */
    public static void onApplicationFocus(boolean hasFocus) {
        // No engine check is made here; the call goes straight to the banner bridge singleton.
        UPAdSDKUnityBannerImpl.getInstance().onApplicationFocus(hasFocus);
    }
}
