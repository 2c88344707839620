// Stand-in for the IronSource SDK's IronSource class (com.ironsource.mediationsdk), for building and running without the real SDK.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Simulates IronSource demand-only ads without requesting any ad, unlike the real SDK. An
 * interstitial loads only after init for interstitials with non-empty app key and instance id, and
 * it shows once per load. Each rewarded instance shows once, then reports unavailable. Every
 * callback is posted to the main looper.
 */
public class IronSource {

    // Init names no instances, so rewarded availability after init is reported for the default instance "0".
    static final String DEFAULT_INSTANCE = "0";

    public enum AD_UNIT {
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    private static boolean consent;
    private static String appKey;
    private static final Set<AD_UNIT> initializedUnits = new HashSet<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static boolean rewardedVideoAvailable;
    private static final Set<String> shownRewardedVideos = new HashSet<>();

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        IronSource.appKey = appKey;
        initializedUnits.addAll(Arrays.asList(adUnits));
        if (initializedUnits.contains(AD_UNIT.REWARDED_VIDEO)) {
            final boolean available = !TextUtils.isEmpty(appKey);
            post(() -> {
                rewardedVideoAvailable = available;
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAvailabilityChanged(DEFAULT_INSTANCE, available);
                }
            });
        }
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        final boolean ok = !TextUtils.isEmpty(appKey) && initializedUnits.contains(AD_UNIT.INTERSTITIAL)
                && !TextUtils.isEmpty(instanceId);
        post(() -> {
            if (ok) {
                readyInterstitials.add(instanceId);
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdReady(instanceId);
                }
            } else if (interstitialListener != null) {
                interstitialListener.onInterstitialAdLoadFailed(instanceId,
                        new IronSourceError("not initialized for interstitials, or empty app key or instance id"));
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        final boolean ready = readyInterstitials.remove(instanceId);
        post(() -> {
            if (interstitialListener == null) {
                return;
            }
            if (!ready) {
                interstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError("no interstitial ready"));
                return;
            }
            interstitialListener.onInterstitialAdOpened(instanceId);
            interstitialListener.onInterstitialAdShowSucceeded(instanceId);
            interstitialListener.onInterstitialAdClosed(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return rewardedVideoAvailable && !TextUtils.isEmpty(instanceId) && !shownRewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        final boolean available = isISDemandOnlyRewardedVideoAvailable(instanceId);
        if (available) {
            shownRewardedVideos.add(instanceId);
        }
        post(() -> {
            if (rewardedVideoListener == null) {
                return;
            }
            if (!available) {
                rewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError("no rewarded video available"));
                return;
            }
            rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
            rewardedVideoListener.onRewardedVideoAdRewarded(instanceId, new Placement());
            rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(instanceId, false);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
