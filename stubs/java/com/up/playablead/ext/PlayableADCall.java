// Stand-in for the native playable-ads uploader PlayableADCall, which isn't here: every check is answered as uploaded.
package com.up.playablead.ext;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class PlayableADCall {
    private static final String TAG = "PlayableADCall";

    public static boolean isSoLoaded = true;

    /** A stable id for a platform name; null for no name. */
    public static String getPlayAdId(String platform) {
        if (platform == null) return null;
        return "pa_" + Integer.toHexString(platform.hashCode());
    }

    /** Answers at once by calling the listener's public onSuccess(String) with the map's "fn". */
    public static void notifyPlayAdCheck(Map<String, Object> map, Object listener) {
        Object fn = map.get("fn");
        String fileName = fn == null ? null : fn.toString();
        try {
            Method onSuccess = listener.getClass().getMethod("onSuccess", String.class);
            // The listener's class may be an anonymous one, which reflection can't call into otherwise.
            onSuccess.setAccessible(true);
            onSuccess.invoke(listener, fileName);
        } catch (Exception e) {
            Log.w(TAG, "notifyPlayAdCheck: can't answer " + listener, e);
        }
    }

    public static void notifyPlayAdLaunch(Context context) {
    }

    public static void notifyPlayAdApply(String adId) {
    }
}
