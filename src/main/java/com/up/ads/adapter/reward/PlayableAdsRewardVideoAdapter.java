/*
 * Rewarded-video adapter for Beldedor playable ads. Each valid load gets the ad object from
 * BeldedorPlayableRewardAd.getInstance and attaches listener. It then sets debug mode from the
 * settings, starts timing and calls load; there is no shortcut for an ad that is already ready.
 * listener sends load results to loadCallback and playback events to baseListener, and
 * onAdNoReward passes nothing on.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.app.BeldedorPlayableRewardAd;
import com.beldedor.playablead.app.PlayableRewardListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.Logger;

public class PlayableAdsRewardVideoAdapter extends BaseRewardAdapter {

    private BeldedorPlayableRewardAd playableRewardAd;
    private Context context;
    private LoadCallback loadCallback;

    private PlayableAdsRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Never returns null, and the context is not required to be an Activity.
     */
    public static PlayableAdsRewardVideoAdapter newInstance(Context context) {
        return new PlayableAdsRewardVideoAdapter(context);
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        String msg = null;
        if (null == adInfo) {
            msg = "PlayableAdsRewardAdapter mAffInfo == null";
        } else {
            if (TextUtils.isEmpty(adInfo.appKey)) {
                msg = "PlayableAdsRewardAdapter 配置有错，请检查配置参数";
            } else {

                this.loadCallback = loadCallback;

                // Fetched again on every load and stored, so isReady, show and destroy act on the
                // object from the latest load.
                playableRewardAd = BeldedorPlayableRewardAd.getInstance(context, adInfo.appKey, UPAdsSdk.sIsIpForeign);
                playableRewardAd.setAdListener(listener);
                // Debug is on for any debug level above 0, so level 2 gives true and level 0 gives
                // false.
                playableRewardAd.setDebug(SettingsManager.getInstance().getDebugLevel() > 0l);

                // Timing starts just before load, and listener.onAdLoaded ends it.
                super.markLoadStart();
                playableRewardAd.load();
                return;
            }
        }

        Logger.log(msg);
    }

    @Override
    public String getType() {
        return AdPlatform.PLAYABLEADS.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return null != playableRewardAd && playableRewardAd.isReady() && AdConfigChecker.isPlayableAvailable();
    }

    @Override
    public void show() {
        // Does nothing when not ready; a Throwable from show is swallowed without telling any
        // listener.
        if (isReady()) {
            try {
                playableRewardAd.show();
            } catch (Throwable t) {

            }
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
        if (null != playableRewardAd) {
            playableRewardAd.setAdListener(null);
            // The listener is cleared, then the ad is destroyed and the reference dropped, so
            // isReady is false until the next load.
            playableRewardAd.destroy();
            playableRewardAd = null;
        }
    }

    PlayableRewardListener listener = new PlayableRewardListener() {
        // 广告加载成功
        @Override
        public void onAdLoaded() {

            // The load time is measured from the markLoadStart call in load.
            markLoadEnd();
            if (null != loadCallback) {
                loadCallback.onLoaded(adInfo.getKey());
            }
        }

        // 广告加载失败
        @Override
        public void onAdLoadFailed() {

            if (null != loadCallback) {
                loadCallback.onError(adInfo.getKey(), "PlayableAdsRewardAdapter failed ");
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
