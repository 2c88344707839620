// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial (com.applovin.adview), for building and running without the real SDK.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {

    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keeper = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                if (listener != null) {
                    listener.adReceived(received);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        };
        if (zoneId == null) {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, keeper);
        } else {
            sdk.getAdService().loadNextAdForZoneId(zoneId, keeper);
        }
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, String placement, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener videoPlaybackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        // Unlike the real SDK, which plays the ad and validates the reward with its server, this
        // stub shows nothing and always reports a verified reward with an empty response map
        // between adDisplayed and adHidden; the click and video listeners are never called.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(shown);
            }
            if (rewardListener != null) {
                rewardListener.userRewardVerified(shown, new java.util.HashMap<String, String>());
            }
            if (displayListener != null) {
                displayListener.adHidden(shown);
            }
        });
    }
}
