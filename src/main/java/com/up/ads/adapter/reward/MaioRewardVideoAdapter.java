package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Logger;

import java.util.HashMap;
import java.util.Map;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

/**
 * Rewarded-video adapter for the Maio SDK. The SDK is started once per process, and its listener
 * reports events for every zone, so load, click, close, reward and open events are passed on only
 * to the adapter of that zone.
 */
public class MaioRewardVideoAdapter extends BaseRewardAdapter {

    /**
     * Public and static. It is set to true before init is called, so any later load on any
     * instance calls no init, even if that init never finished.
     */
    public static boolean initialized;
    /**
     * The adapter of each zone: the SDK keeps the listener given at init, which passes each
     * zone's events on to that zone's adapter.
     */
    private static final Map<String, MaioRewardVideoAdapter> adapters = new HashMap<>();

    private Activity activity;
    private String zoneId;
    private LoadCallback loadCallback;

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
            zoneId = adInfo.zoneId;
            this.loadCallback = loadCallback;
            adapters.put(zoneId, this);
            if (!initialized) {

                // 初始化SDK并加载广告
                if (!initialized) {
                    initialized = true;
                    markLoadStart();
                    // A load result arrives only through onChangedCanShow. A change to false
                    // reports nothing, and onFailed reports an error.
                    MaioAds.init(activity, adInfo.mediaId, new MaioAdsListener() {
                        @Override
                        public void onChangedCanShow(String zone, boolean newState) {
                            MaioRewardVideoAdapter adapter = adapters.get(zone);
                            if (newState && null != adapter) {
                                adapter.markLoadEnd();
                                if (null != adapter.loadCallback) {
                                    // Reported under the key of the zone's adapter.
                                    adapter.loadCallback.onLoaded(adapter.adInfo.getKey());
                                }
                            }
                        }

                        @Override
                        public void onClickedAd(String zone) {
                            // Events of a zone with no adapter are dropped.
                            MaioRewardVideoAdapter adapter = adapters.get(zone);
                            if (null != adapter && null != adapter.baseListener) {
                                adapter.baseListener.onAdClicked();
                            }
                        }

                        @Override
                        public void onClosedAd(String zone) {
                            MaioRewardVideoAdapter adapter = adapters.get(zone);
                            if (null != adapter && null != adapter.baseListener) {
                                adapter.baseListener.onAdClosed();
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
                            MaioRewardVideoAdapter adapter = adapters.get(zone);
                            if (null != adapter && null != adapter.baseListener) {
                                adapter.baseListener.onAdRewarded();
                            }
                        }

                        @Override
                        public void onOpenAd(String zone) {
                            MaioRewardVideoAdapter adapter = adapters.get(zone);
                            if (null != adapter && null != adapter.baseListener) {
                                adapter.baseListener.onAdOpened();
                            }
                        }

                        @Override
                        public void onStartedAd(String zone) {

                        }
                    });
                }

                return;
            }

            // After the init, a showable zone counts as loaded at once; otherwise the SDK's
            // onChangedCanShow reports it.
            if (isReady()) {
                resetLoadTime();
                if (null != loadCallback) {
                    loadCallback.onLoaded(adInfo.getKey());
                }
                return;
            }
            msg = "MaioRewardVideoAdapter 已经初始化，等待广告可以展示";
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
