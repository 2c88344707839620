/*
 * Rewarded-video adapter for Beldedor's recommended playable ads. load checks appKey, stores the
 * callback, and on the helper's single thread starts timing and runs loadRecommendedAd. Any
 * Throwable from it is reported as an error. loadRecommendedAd inits the SDK, creates the reward
 * ad once, attaches listener and requests an ad. listener sends load results to loadCallback and
 * display, close, click and reward to baseListener.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.app.BeldedorPlayableRecommendedAd;
import com.beldedor.playablead.app.BeldedorPlayableRecommendedRewardAd;
import com.beldedor.playablead.app.PlayableRewardListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

public class PlayableAdsInnerRewardVideoAdapter extends BaseRewardAdapter {

    private BeldedorPlayableRecommendedRewardAd recommendedRewardAd;
    private LoadCallback loadCallback;

    /**
     * The context is not used and no check is made, so a non-null adapter is always returned.
     */
    public static PlayableAdsInnerRewardVideoAdapter newInstance(Context context) {

        return new PlayableAdsInnerRewardVideoAdapter();
    }

    private void loadRecommendedAd() {

        // Init runs on every load, with the SDK context, appKey and the foreign-IP flag.
        BeldedorPlayableRecommendedAd.init(UPAdsSdk.getContext(), adInfo.appKey, UPAdsSdk.sIsIpForeign);

        if (null == recommendedRewardAd) {
            recommendedRewardAd = BeldedorPlayableRecommendedAd.newRdAd();
        }
        // The listener is attached before load() so the load result reaches this adapter.
        recommendedRewardAd.setAdListener(listener);

        recommendedRewardAd.load();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        String msg = null;
        if (null == adInfo) {
            msg = "PlayableInnerAdsRewardAdapter mAffInfo == null";
        } else {
            if (TextUtils.isEmpty(adInfo.appKey)) {
                msg = "PlayableInnerAdsRewardAdapter 配置有错，请检查配置参数";
            } else {

                this.loadCallback = loadCallback;

                // No shortcut exists for an already-ready ad: every load makes a new request and
                // restarts the timing.
                Helper.addToSingleThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            markLoadStart();
                            loadRecommendedAd();
                        } catch (Throwable t) {
                            if (null != PlayableAdsInnerRewardVideoAdapter.this.loadCallback) {
                                PlayableAdsInnerRewardVideoAdapter.this.loadCallback.onError(adInfo.getKey(), "PlayableInnerAdsRewardAdapter failed with throwable: " + t.getMessage());
                            }
                        }
                    }
                });

                return;
            }
        }

        Logger.log(msg);
    }

    @Override
    public String getType() {
        return AdPlatform.PLAYABLEADS_INNER.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // False until the ad object exists, and false when the config checker reports the inner
        // playable source unavailable.
        return null != recommendedRewardAd && recommendedRewardAd.isReady() && AdConfigChecker.isPlayableInnerAvailable();
    }

    @Override
    public void show() {
        // A Throwable from show is swallowed, and no listener is told.
        try {
            if (isReady()) {
                recommendedRewardAd.show();
            }
        } catch (Throwable t) {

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
        // Drops the ad object, so isReady turns false and the next load creates a new one through
        // newRdAd.
        if (null != recommendedRewardAd) {
            recommendedRewardAd.setAdListener(null);
            recommendedRewardAd = null;
        }
    }

    /**
     * onAdNoReward passes nothing on, so baseListener hears no reward when the reward conditions
     * are not met.
     */
    PlayableRewardListener listener = new PlayableRewardListener() {
        // 广告加载成功
        @Override
        public void onAdLoaded() {

            markLoadEnd();
            if (null != loadCallback) {
                loadCallback.onLoaded(adInfo.getKey());
            }
        }

        // 广告加载失败
        @Override
        public void onAdLoadFailed() {

            if (null != loadCallback) {
                loadCallback.onError(adInfo.getKey(), "PlayableInnerAdsRewardAdapter failed ");
            }
        }

        //广告展示
        @Override
        public void onAdDisplayed() {

            if (null != baseListener) {
                baseListener.onAdOpened();
            }
        }

        //广告关闭
        @Override
        public void onAdClosed() {

            if (null != baseListener) {
                baseListener.onAdClosed();
            }
        }

        //广告点击
        @Override
        public void onAdClicked() {

            if (null != baseListener) {
                baseListener.onAdClicked();
            }
        }

        @Override
        public void onAdReward() {

            if (null != baseListener) {
                baseListener.onAdRewarded();
            }
        }

        //未达到激励条件
        @Override
        public void onAdNoReward(String type) {

        }
    };
}
