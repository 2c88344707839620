/*
 * Loads and shows GDT rewarded videos. load checks the app id and placement id, then on Helper's
 * single thread builds a fresh RewardVideoAD and starts loading it. The listener reports a
 * successful load only once the video has cached, and it passes clicks, shows and closes to
 * baseListener. isReady combines videoCached (set by onVideoCached, cleared on each load and show)
 * with the SDK's hasShown flag and expiry time, so an ad is shown at most once and never in its
 * last second before expiry.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

public class GdtRewardVideoAdapter extends BaseRewardAdapter {
    private RewardVideoAD rewardVideoAd;
    private LoadCallback loadCallback;
    private Context context;
    /**
     * Set only by onVideoCached; load and show clear it, so it always describes the current
     * rewardVideoAd.
     */
    private boolean videoCached = false;
    RewardVideoADListener adListener = new RewardVideoADListener() {

        @Override
        public void onADClick() {
            if (baseListener != null) {
                baseListener.onAdClicked();
            }
        }

        @Override
        public void onADClose() {
            if (baseListener != null) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void onADExpose() {
        }

        // Ignored: a load counts as finished only at onVideoCached, so onLoaded means the video
        // itself is ready to play.
        @Override
        public void onADLoad() {
        }

        @Override
        public void onADShow() {
            if (baseListener != null) {
                baseListener.onAdOpened();
            }
        }

        @Override
        public void onError(AdError adError) {
            // Errors are reported as load errors even when they happen during display.
            if (loadCallback != null) {
                loadCallback.onError(adInfo.getKey(), "GdtRewardVideoAdapter failed with code: " + adError.getErrorMsg());
            }
        }

        // Rewards and completion are not passed on by this adapter.
        @Override
        public void onReward() {
        }

        @Override
        public void onVideoCached() {
            videoCached = true;
            markLoadEnd();
            if (loadCallback != null) {
                loadCallback.onLoaded(adInfo.getKey());
            }
        }

        @Override
        public void onVideoComplete() {

        }
    };

    private GdtRewardVideoAdapter(Context context) {
        this.context = context;
    }

    public static GdtRewardVideoAdapter create(Context context) {
        return new GdtRewardVideoAdapter(context);
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getType() {
        return AdPlatform.GDT.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // For example, with an expiry timestamp of 60000 ms, the ad is ready only while
        // elapsedRealtime is below 59000.
        return rewardVideoAd != null
                && !rewardVideoAd.hasShown()
                && AdConfigChecker.checkGdt()
                && videoCached
                && ((SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 1000));// 提前一秒视为过期
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (adInfo == null) {
            Logger.warn("GdtRewardVideoAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(adInfo.appId) || TextUtils.isEmpty(adInfo.placementId)) {
            Logger.warn("GdtRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        this.loadCallback = loadCallback;
        // Loads run one at a time on Helper's single thread, in the order they are queued.
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    rewardVideoAd = new RewardVideoAD(context, adInfo.appId, adInfo.placementId, adListener);
                    // Cleared after the new object exists so a cached flag left by the previous ad
                    // cannot mark this one ready.
                    videoCached = false;
                    markLoadStart();
                    rewardVideoAd.loadAD();
                } catch (Throwable throwable) {
                    if (GdtRewardVideoAdapter.this.loadCallback != null) {
                        GdtRewardVideoAdapter.this.loadCallback.onError(adInfo.getKey(), "GdtRewardVideoAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void show() {
        if (isReady()) {
            rewardVideoAd.showAD();
            // Cleared after showing so isReady stays false until the next load caches a video.
            videoCached = false;
        }
    }
}
