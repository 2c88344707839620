// Stand-in for the Mintegral (MobVista) SDK's MTGRewardVideoHandler (com.mintegral.msdk.out), for building and running without the real SDK.
package com.mintegral.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Fakes Mintegral rewarded video with no ad request, unlike the real SDK: any non-empty unit id
 * loads, and a show after a load reports a completed view.
 */
public class MTGRewardVideoHandler {

    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean ok = !TextUtils.isEmpty(unitId);
        post(() -> {
            if (ok) {
                ready = true;
                if (listener != null) {
                    listener.onVideoLoadSuccess(unitId);
                }
            } else if (listener != null) {
                listener.onVideoLoadFail(unitId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(final String rewardId) {
        final boolean wasReady = ready;
        ready = false;
        post(() -> {
            if (listener == null) {
                return;
            }
            if (!wasReady) {
                listener.onShowFail("no video ready for unit " + unitId);
                return;
            }
            listener.onAdShow();
            listener.onAdClose(true, rewardId, 1f);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
