// Stand-in for the Vungle SDK's Vungle class (com.vungle.warren), for building and running without the real SDK.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Nothing here reaches a server: init takes any non-empty app id, loadAd marks a placement loaded
 * at once, and playAd shows nothing but reports a completed, unclicked view, unlike the real SDK,
 * which downloads and plays ads; consent is only stored.
 */
public class Vungle {

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static boolean initialized;
    private static Consent consent;
    private static String consentMessageVersion;
    private static final Set<String> loadedPlacements = new HashSet<>();

    public static void init(final String appId, Context context, final InitCallback callback) {
        post(() -> {
            if (TextUtils.isEmpty(appId)) {
                callback.onError(new IllegalArgumentException("empty app id"));
                return;
            }
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
        Vungle.consentMessageVersion = consentMessageVersion;
    }

    public static boolean canPlayAd(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        post(() -> {
            if (!initialized || TextUtils.isEmpty(placementId)) {
                callback.onError(placementId, new IllegalStateException("not initialized or empty placement id"));
                return;
            }
            loadedPlacements.add(placementId);
            callback.onAdLoad(placementId);
        });
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        final boolean loaded = loadedPlacements.remove(placementId);
        post(() -> {
            if (!loaded) {
                callback.onError(placementId, new IllegalStateException("no ad loaded for " + placementId));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdEnd(placementId, true, false);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
