// Stand-in for the Unity Ads SDK's UnityMonetization class (com.unity3d.services.monetization), for building and running without the real SDK.
package com.unity3d.services.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

/**
 * Init contacts no server here and succeeds for any non-empty game id, and the content carries no
 * ad, while the real SDK gets its placements and content from Unity's servers.
 */
public class UnityMonetization {

    // Init names no placements, so content readiness is reported for this one.
    static final String DEFAULT_PLACEMENT = "rewardedVideo";

    public enum PlacementContentState {
        READY,
        WAITING
    }

    private static IUnityMonetizationListener listener;
    private static boolean testMode;

    public static void initialize(Activity activity, final String gameId, IUnityMonetizationListener listener, boolean testMode) {
        UnityMonetization.listener = listener;
        UnityMonetization.testMode = testMode;
        new Handler(Looper.getMainLooper()).post(() -> {
            IUnityMonetizationListener l = UnityMonetization.listener;
            if (TextUtils.isEmpty(gameId)) {
                if (l != null) {
                    l.onUnityServicesError(UnityServices.UnityServicesError.INVALID_ARGUMENT, "empty game id");
                }
                return;
            }
            UnityServices.markInitialized();
            if (l != null) {
                PlacementContent content = new PlacementContent();
                l.onPlacementContentStateChange(DEFAULT_PLACEMENT, content, PlacementContentState.WAITING, PlacementContentState.READY);
                l.onPlacementContentReady(DEFAULT_PLACEMENT, content);
            }
        });
    }
}
