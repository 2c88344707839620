package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Logger;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

/**
 * Rewarded-video adapter for the Maio SDK. The SDK is started once per process, and its listener
 * reports events for every zone, so click, close, reward and open events are passed on only when
 * the zone matches the one stored here.
 */
public class MaioRewardVideoAdapter extends BaseRewardAdapter {

    /**
     * Public and static. It is set to true before init is called, so any later load on any
     * instance only logs and returns, even if that init never finished.
     */
    public static boolean initialized;

    private Activity activity;
    private String zoneId;

    private MaioRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    /**
     * Returns null unless the context is an Activity, because the constructor casts it and the SDK
     * init is given that Activity.
     */
    public static MaioRewardVideoAdapter newInstance(Context context) {

        if (!(context instanceof Activity)) {
            Logger.error("MaioRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }

        return new MaioRewardVideoAdapter(context);
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        String msg = null;
        if (null == adInfo) {
            msg = "MaioRewardVideoAdapter mAffInfo == null";
        } else if (TextUtils.isEmpty(adInfo.zoneId) || adInfo.zoneId.equals("0")) {
            msg = "MaioRewardVideoAdapter 广告位为空，请检查配置参数";
        } else {
            if (!initialized) {

                // zoneId is set only on the first load. Later adapters keep it null, so their show
                // and event filtering have no zone.
                zoneId = adInfo.zoneId;

                // 初始化SDK并加载广告
                if (!initialized) {
                    initialized = true;
                    markLoadStart();
                    // A load result arrives only through onChangedCanShow. A change to false
                    // reports nothing, and onFailed reports an error.
                    MaioAds.init(activity, adInfo.mediaId, new MaioAdsListener() {
                        @Override
                        public void onChangedCanShow(String zone, boolean newState) {
                            if (newState) {
                                markLoadEnd();
                                if (null != loadCallback) {
                                    // Reported under this adapter's key for whatever zone became
                                    // showable.
                                    loadCallback.onLoaded(adInfo.getKey());
                                }
                            }
                        }

                        @Override
                        public void onClickedAd(String zone) {
                            // Events are dropped while no zone is stored, because the zone
                            // comparison needs one.
                            if (TextUtils.isEmpty(zoneId)) {
                                return;
                            }
                            if (zoneId.equals(zone) && null != baseListener) {
                                baseListener.onAdClicked();
                            }
                        }

                        @Override
                        public void onClosedAd(String zone) {
                            if (TextUtils.isEmpty(zoneId)) {
                                return;
                            }
                            if (zoneId.equals(zone) && null != baseListener) {
                                baseListener.onAdClosed();
                            }
                        }

                        @Override
                        public void onFailed(FailNotificationReason reason, String zone) {
                            if (null != loadCallback) {
                                loadCallback.onError(adInfo.getKey(), "MaioRewardVideoAdapter failed with message: " + reason);
                            }
                        }

                        @Override
                        public void onInitialized() {

                        }

                        @Override
                        public void onFinishedAd(int playtime, boolean skipped, int duration, String zone) {
                            if (TextUtils.isEmpty(zoneId)) {
                                return;
                            }
                            if (zoneId.equals(zone) && null != baseListener) {
                                baseListener.onAdRewarded();
                            }
                        }

                        @Override
                        public void onOpenAd(String zone) {
                            if (TextUtils.isEmpty(zoneId)) {
                                return;
                            }
                            if (zoneId.equals(zone) && null != baseListener) {
                                baseListener.onAdOpened();
                            }
                        }

                        @Override
                        public void onStartedAd(String zone) {

                        }
                    });
                }

                return;
            }

            msg = "MaioRewardVideoAdapter 已经初始化，不需要重复调用";
        }

        Logger.log(msg);
    }

    @Override
    public String getType() {
        return AdPlatform.MAIO.getPlatformName();
    }

    @Override
    public boolean isReady() {
        try {
            // Any Throwable from the SDK check counts as not ready instead of being passed to the
            // caller.
            return MaioAds.canShow(zoneId) && AdConfigChecker.isMaioAvailable();
        }catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void show() {
        MaioAds.show(zoneId);
    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void destroy() {

    }
}
