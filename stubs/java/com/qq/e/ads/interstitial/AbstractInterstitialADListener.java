// Stand-in for the GDT (Tencent) SDK's AbstractInterstitialADListener (com.qq.e.ads.interstitial), for building and running without the real SDK.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public abstract void onADReceive();

    public abstract void onNoAD(AdError error);

    public void onADOpened() {
    }

    public void onADClicked() {
    }

    public void onADClosed() {
    }
}
