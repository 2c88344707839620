// Stand-in for the AppLovin SDK's AppLovinInterstitialAd (com.applovin.adview), for building and running without the real SDK.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new Dialog();
    }

    private static class Dialog implements AppLovinInterstitialAdDialog {

        private AppLovinAdDisplayListener displayListener;
        private AppLovinAdClickListener clickListener;

        @Override
        public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
            displayListener = listener;
        }

        @Override
        public void setAdClickListener(AppLovinAdClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void showAndRender(AppLovinAd ad) {
            if (ad == null) {
                return;
            }
            // This stub displays nothing and never calls the click listener; it only posts
            // adDisplayed then adHidden.
            new Handler(Looper.getMainLooper()).post(() -> {
                AppLovinAdDisplayListener l = displayListener;
                if (l != null) {
                    l.adDisplayed(ad);
                    l.adHidden(ad);
                }
            });
        }
    }
}
