// Stand-in for the Chartboost SDK's Chartboost (com.chartboost.sdk), for building and running without the real SDK.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Model.CBError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    private static final Set<String> INTERSTITIALS = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> REWARDED_VIDEOS = Collections.synchronizedSet(new HashSet<>());

    private static volatile ChartboostDelegate delegate;
    private static volatile boolean dataCollectionRestricted;
    private static volatile String appId;
    private static volatile String appSignature;
    private static volatile Activity resumed;

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    /**
     * The flag is stored but never read by this stub.
     */
    public static void restrictDataCollection(Context context, boolean restrict) {
        dataCollectionRestricted = restrict;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.appId = appId;
        Chartboost.appSignature = appSignature;
        if (isStarted()) {
            post(() -> {
                ChartboostDelegate d = delegate;
                if (d != null) {
                    d.didInitialize();
                }
            });
        }
    }

    /**
     * This lifecycle hook and onStart have empty bodies in this stub; the real SDK uses them to
     * track the activity.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        resumed = activity;
    }

    public static boolean hasInterstitial(String location) {
        return INTERSTITIALS.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return REWARDED_VIDEOS.contains(location);
    }

    /**
     * Once both ids are set, any non-empty location caches at once with no network request, so a
     * load never fails for lack of fill as it can in the real SDK.
     */
    public static void cacheInterstitial(String location) {
        final CBError.CBImpressionError error = checkIds(location);
        post(() -> {
            if (error == null) {
                INTERSTITIALS.add(location);
            }
            ChartboostDelegate d = delegate;
            if (d == null) {
                return;
            }
            if (error == null) {
                d.didCacheInterstitial(location);
            } else {
                d.didFailToLoadInterstitial(location, error);
            }
        });
    }

    public static void cacheRewardedVideo(String location) {
        final CBError.CBImpressionError error = checkIds(location);
        post(() -> {
            if (error == null) {
                REWARDED_VIDEOS.add(location);
            }
            ChartboostDelegate d = delegate;
            if (d == null) {
                return;
            }
            if (error == null) {
                d.didCacheRewardedVideo(location);
            } else {
                d.didFailToLoadRewardedVideo(location, error);
            }
        });
    }

    public static void showInterstitial(String location) {
        if (!INTERSTITIALS.remove(location)) {
            return;
        }
        // Nothing is drawn: display and close are reported back to back, and no click callback is
        // ever made.
        post(() -> {
            ChartboostDelegate d = delegate;
            if (d != null) {
                d.didDisplayInterstitial(location);
                d.didCloseInterstitial(location);
            }
        });
    }

    public static void showRewardedVideo(String location) {
        // An ad on a finished Activity is not seen.
        if ((resumed != null && resumed.isFinishing()) || !REWARDED_VIDEOS.remove(location)) {
            return;
        }
        post(() -> {
            ChartboostDelegate d = delegate;
            if (d != null) {
                d.didDisplayRewardedVideo(location);
                d.didCloseRewardedVideo(location);
            }
        });
    }

    private static boolean isStarted() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
    }

    private static CBError.CBImpressionError checkIds(String location) {
        if (!isStarted()) {
            return CBError.CBImpressionError.SESSION_NOT_STARTED;
        }
        return TextUtils.isEmpty(location) ? CBError.CBImpressionError.INVALID_LOCATION : null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
