// Stand-in for the AppLovin SDK's AppLovinAdView (com.applovin.adview), for building and running without the real SDK.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {

    private final AppLovinSdk sdk;
    private final AppLovinAdSize adSize;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize adSize, Context context) {
        super(context);
        this.sdk = sdk;
        this.adSize = adSize;
        setOnClickListener(v -> {
            AppLovinAd shown = ad;
            if (shown != null && clickListener != null) {
                clickListener.adClicked(shown);
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * This stub renders nothing into the view; it only asks the ad service and keeps the ad for
     * the click handler.
     */
    public void loadNextAd() {
        sdk.getAdService().loadNextAd(adSize, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                if (loadListener != null) {
                    loadListener.adReceived(received);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (loadListener != null) {
                    loadListener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public void destroy() {
        loadListener = null;
        clickListener = null;
        ad = null;
    }
}
