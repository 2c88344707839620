// Stand-in for the Unity engine's UnityPlayer, for building and running without Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    /** The game's activity, as Unity sets it; the host (example or test) sets it here. */
    public static Activity currentActivity;

    /** Every message sent to the game, oldest first, as {object, method, message}. */
    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Only logs and records here; Unity would call the named object's method.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + object + "." + method + "(" + message + ")");
        sent.add(new String[] {object, method, message});
    }
}
