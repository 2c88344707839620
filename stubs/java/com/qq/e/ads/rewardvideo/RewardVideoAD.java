// Stand-in for the GDT (Tencent) SDK's RewardVideoAD (com.qq.e.ads.rewardvideo), for building and running without the real SDK.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

/**
 * Fakes a GDT rewarded video with no ad request, unlike the real SDK: non-empty ids load, expiring
 * thirty minutes later, and one show per load runs every callback from show through close.
 */
public class RewardVideoAD {

    private static final long VALID_MS = 30 * 60 * 1000L;

    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId);
            if (loaded) {
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
                listener.onADLoad();
                listener.onVideoCached();
            } else {
                listener.onError(new AdError("empty app id or position id"));
            }
        });
    }

    public void showAD() {
        if (!loaded || shown) {
            return;
        }
        loaded = false;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward();
            listener.onADClose();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
