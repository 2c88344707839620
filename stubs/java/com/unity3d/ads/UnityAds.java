// Stand-in for the Unity Ads SDK's UnityAds class (com.unity3d.ads), for building and running without the real SDK.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Fakes Unity Ads with no ad request, unlike the real SDK: any non-empty game id initializes,
 * after which each non-empty placement shows once and completes at once. Ready is reported only
 * for the default placement.
 */
public class UnityAds {

    // Init names no placements: on success every non-empty placement can show once, and readiness is reported for this one.
    static final String DEFAULT_PLACEMENT = "rewardedVideo";

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        INVALID_ARGUMENT
    }

    public enum PlacementState {
        READY,
        WAITING
    }

    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static final Set<String> shownPlacements = new HashSet<>();

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener listener) {
        UnityAds.listener = listener;
        post(() -> {
            if (TextUtils.isEmpty(gameId)) {
                if (UnityAds.listener != null) {
                    UnityAds.listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "empty game id");
                }
                return;
            }
            initialized = true;
            stateChanged(DEFAULT_PLACEMENT, PlacementState.WAITING, PlacementState.READY);
            if (UnityAds.listener != null) {
                UnityAds.listener.onUnityAdsReady(DEFAULT_PLACEMENT);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return initialized && !TextUtils.isEmpty(placementId) && !shownPlacements.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            return;
        }
        shownPlacements.add(placementId);
        post(() -> {
            if (listener != null) {
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
            stateChanged(placementId, PlacementState.READY, PlacementState.WAITING);
        });
    }

    private static void stateChanged(String placementId, PlacementState oldState, PlacementState newState) {
        if (listener instanceof IUnityAdsExtendedListener) {
            ((IUnityAdsExtendedListener) listener).onUnityAdsPlacementStateChanged(placementId, oldState, newState);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
