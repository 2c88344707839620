// Stand-in for the GDT (Tencent) SDK's BannerView (com.qq.e.ads.banner), for building and running without the real SDK.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/**
 * Fakes a GDT banner that requests and draws no ad, unlike the real SDK: non-empty app and
 * position ids load, and the refresh interval is ignored.
 */
public class BannerView extends FrameLayout {

    private final ADSize adSize;
    private final String appId;
    private final String posId;
    private int refreshSeconds;
    private AbstractBannerADListener listener;
    private boolean loaded;

    public BannerView(Activity activity, ADSize adSize, String appId, String posId) {
        super(activity);
        this.adSize = adSize;
        this.appId = appId;
        this.posId = posId;
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onADClicked();
            }
        });
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId);
            AbstractBannerADListener l = listener;
            if (l == null) {
                return;
            }
            if (loaded) {
                l.onADReceiv();
            } else {
                l.onNoAD(new AdError("empty app id or position id"));
            }
        });
    }
}
