// Stand-in for the GDT (Tencent) SDK's AbstractBannerADListener (com.qq.e.ads.banner), for building and running without the real SDK.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError error);

    public abstract void onADReceiv();

    public void onADClicked() {
    }
}
