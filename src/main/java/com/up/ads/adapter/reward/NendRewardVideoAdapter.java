/*
 * Nend rewarded-video adapter. load checks apiKey and spotId. It then either reports an already
 * loaded video at once, with the load time reset to -1, or creates the NendAdRewardedVideo on
 * first use, attaches listener, starts timing and requests an ad. listener turns load results into
 * loadCallback calls and playback into baseListener calls. destroy releases the video, so the next
 * load builds a new one.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Logger;

import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;

public class NendRewardVideoAdapter extends BaseRewardAdapter {

    private Activity activity;
    private NendAdRewardedVideo rewardedVideo;
    private LoadCallback loadCallback;

    private NendRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    public static NendRewardVideoAdapter newInstance(Context context) {

        if (!(context instanceof Activity)) {
            Logger.error("NendRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }

        return new NendRewardVideoAdapter(context);
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        String msg = null;
        if (null == adInfo) {
            msg = "NendRewardVideoAdapter mAffInfo == null";
        } else {
            // A spotId of 0 counts as missing, as does an empty apiKey; either case is only logged
            // at the end, and the callback is never called.
            if (TextUtils.isEmpty(adInfo.apiKey) || adInfo.spotId == 0) {
                msg = "NendRewardVideoAdapter 配置有错，请检查配置参数";
            } else {
                this.loadCallback = loadCallback;

                if (isReady()) {

                    super.resetLoadTime();

                    // The listener is set again on the ready path, so a ready video reports to
                    // this adapter's listener.
                    rewardedVideo.setAdListener(listener);

                    if (null != this.loadCallback) {
                        this.loadCallback.onLoaded(adInfo.getKey());
                    }
                } else {

                    if (null == rewardedVideo) {
                        // Built on the SDK-wide context from UPAdsSdk; the stored activity is used
                        // only to show the ad.
                        rewardedVideo = new NendAdRewardedVideo(UPAdsSdk.getContext(), adInfo.spotId, adInfo.apiKey);
                    }
                    rewardedVideo.setAdListener(listener);

                    // Timing starts just before loadAd, and listener.onLoaded ends it.
                    super.markLoadStart();
                    rewardedVideo.loadAd();
                }

                return;
            }
        }

        Logger.log(msg);
    }

    @Override
    public String getType() {
        return AdPlatform.NEND.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // All three must hold: a video object, a loaded ad, and Nend reported available by the
        // config checker.
        return null != rewardedVideo && rewardedVideo.isLoaded() && AdConfigChecker.isNendAvailable();
    }

    @Override
    public void show() {
        if (isReady()) {
            rewardedVideo.showAd(activity);
        }
    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void destroy() {
        if (null != rewardedVideo) {
            rewardedVideo.setAdListener(null);
            // The listener is cleared first, then the ad is released, and the reference is dropped
            // so that isReady turns false.
            rewardedVideo.releaseAd();
            rewardedVideo = null;
        }
    }

    /**
     * Only load results, start, reward, close and click are passed on; onFailedToPlay, onShown,
     * onStopped, onCompleted and onInformationClicked do nothing.
     */
    NendAdRewardedListener listener = new NendAdRewardedListener() {
        @Override
        public void onLoaded(NendAdVideo ad) {
            markLoadEnd();
            if (null != loadCallback) {
                loadCallback.onLoaded(adInfo.getKey());
            }
        }

        @Override
        public void onFailedToPlay(NendAdVideo ad) {

        }

        @Override
        public void onFailedToLoad(NendAdVideo ad, int errorCode) {
            if (null != loadCallback) {
                loadCallback.onError(adInfo.getKey(), "NendRewardVideoAdapter failed with code: " + errorCode);
            }
        }

        @Override
        public void onShown(NendAdVideo ad) {

        }

        // The reward comes from onRewarded, not from onCompleted.
        @Override
        public void onRewarded(NendAdVideo ad, NendAdRewardItem nendAdRewardItem) {
            if (null != baseListener) {
                baseListener.onAdRewarded();
            }
        }

        // Playback start is reported as the ad being opened.
        @Override
        public void onStarted(NendAdVideo ad) {
            if (null != baseListener) {
                baseListener.onAdOpened();
            }
        }

        @Override
        public void onStopped(NendAdVideo ad) {

        }

        @Override
        public void onCompleted(NendAdVideo ad) {

        }

        @Override
        public void onClosed(NendAdVideo ad) {
            if (null != baseListener) {
                baseListener.onAdClosed();
            }
        }

        @Override
        public void onAdClicked(NendAdVideo ad) {
            if (null != baseListener) {
                baseListener.onAdClicked();
            }
        }

        @Override
        public void onInformationClicked(NendAdVideo ad) {

        }
    };
}
