// Stand-in for the Toutiao (Pangle) SDK's TTAdNative (com.bytedance.sdk.openadsdk), for building and running without the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdNative {

    static final int ERROR_MISSING_ID = -1;

    private final Context context;
    private final String appId;

    TTAdNative(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void loadInteractionAd(AdSlot slot, InteractionAdListener listener) {
        post(() -> {
            if (hasIds(slot)) {
                listener.onInteractionAdLoad(new TTInteractionAd());
            } else {
                listener.onError(ERROR_MISSING_ID, missingIds(slot));
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        post(() -> {
            if (hasIds(slot)) {
                // Caching is instant in this stub: Cached follows the load in the same post.
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            } else {
                listener.onError(ERROR_MISSING_ID, missingIds(slot));
            }
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        post(() -> {
            if (hasIds(slot)) {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                listener.onRewardVideoCached();
            } else {
                listener.onError(ERROR_MISSING_ID, missingIds(slot));
            }
        });
    }

    public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
        post(() -> {
            if (hasIds(slot)) {
                listener.onBannerAdLoad(new TTBannerAd(context));
            } else {
                listener.onError(ERROR_MISSING_ID, missingIds(slot));
            }
        });
    }

    /**
     * Only ids are checked in this stub: a non-empty app id and code id make every load succeed
     * with no network request, unlike the real SDK, which fetches ads and can fail for other
     * reasons.
     */
    private boolean hasIds(AdSlot slot) {
        return !TextUtils.isEmpty(appId) && slot != null && !TextUtils.isEmpty(slot.codeId);
    }

    private String missingIds(AdSlot slot) {
        return "empty app id or code id (appId=" + appId + ", codeId=" + (slot == null ? null : slot.codeId) + ")";
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }
}
