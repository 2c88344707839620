/*
 * OneWay rewarded-video adapter. load checks publisherId and configures the SDK once with the
 * stored activity. It calls OWRewardedAd.init with a new listener whenever no ad is ready. Each
 * listener routes ad-ready and SDK errors to the adapter's current loadCallback, and clicks, shows
 * and closes to baseListener. Readiness comes from the SDK's static OWRewardedAd.isReady, not from
 * fields of this class.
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

import mobi.oneway.sdk.OWRewardedAd;
import mobi.oneway.sdk.OWRewardedAdListener;
import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;

/**
 * Process-wide singleton. activity is the one from the first newInstance call (a show uses the
 * SDK's current Activity when it has one), and loadCallback is replaced by every load.
 */
public class OneWayRewardVideoAdapter extends BaseRewardAdapter {

    /**
     * Created by the first newInstance call with an Activity; later calls get it back whatever
     * context they pass.
     */
    private static OneWayRewardVideoAdapter instance;

    /**
     * Static; together with isReady it decides whether load reports at once or calls init again.
     */
    private static boolean initialized = false;

    private Activity activity;
    private LoadCallback loadCallback;

    private OneWayRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    public static OneWayRewardVideoAdapter newInstance(Context context) {

        // A non-Activity context gives null even after the singleton exists.
        if (!(context instanceof Activity)) {
            Logger.error("OnewayRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }

        if (null == instance) {
            synchronized (OneWayRewardVideoAdapter.class) {
                if (null == instance) {
                    instance = new OneWayRewardVideoAdapter(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        String msg = null;
        if (null == adInfo) {
            msg = "OnewayRewardVideoAdapter mAffInfo == null";
        } else {
            if (TextUtils.isEmpty(adInfo.publisherId)) {
                msg = "OnewayRewardVideoAdapter 配置有错，请检查配置参数";
            } else {

                this.loadCallback = loadCallback;

                // All three must hold to report loaded at once with a load time of -1. Otherwise
                // load falls through to configure and init.
                if (OnewaySdk.isConfigured() && initialized && isReady()) {

                    super.resetLoadTime();

                    if (null != this.loadCallback) {
                        this.loadCallback.onLoaded(adInfo.getKey());
                    }
                } else {

                    // 初始化
                    if (!OnewaySdk.isConfigured()) {
                        // Configures the SDK once, with the activity held since the first
                        // newInstance call and the publisherId of the current load.
                        OnewaySdk.configure(activity, adInfo.publisherId);
                    }

                    // 加载广告
                    if (!initialized || !isReady()) {
                        // Init registers the listener and requests an ad, so a load that finds no
                        // ready ad (after an error or a shown ad) calls it again.
                        initialized = true;
                        // Timing starts just before init, and onAdReady ends it.
                        super.markLoadStart();
                        // The listener reaches loadCallback through OneWayRewardVideoAdapter.this,
                        // so an event from any earlier init still goes to the callback of the
                        // latest load.
                        OWRewardedAd.init(new OWRewardedAdListener() {
                            @Override
                            public void onAdClick(String zoneId) {
                                if (null != baseListener) {
                                    baseListener.onAdClicked();
                                }
                            }

                            @Override
                            public void onAdClose(String zoneId, OnewayAdCloseType type) {
                                if (null != baseListener) {
                                    baseListener.onAdClosed();
                                }
                            }

                            @Override
                            public void onAdReady() {
                                markLoadEnd();
                                if (null != OneWayRewardVideoAdapter.this.loadCallback) {
                                    OneWayRewardVideoAdapter.this.loadCallback.onLoaded(adInfo.getKey());
                                }
                            }

                            @Override
                            public void onAdShow(String zoneId) {
                                if (null != baseListener) {
                                    baseListener.onAdOpened();
                                }
                            }

                            @Override
                            public void onSdkError(OnewaySdkError error, String message) {
                                // The error is reported under the current adInfo key, with the
                                // error's toString in the message.
                                if (null != OneWayRewardVideoAdapter.this.loadCallback) {
                                    OneWayRewardVideoAdapter.this.loadCallback.onError(adInfo.getKey(), "OnewayRewardVideoAdapter failed with code: " + error.toString());
                                }
                            }
                        });
                    }
                }

                return;
            }
        }

        Logger.log(msg);
    }

    @Override
    public String getType() {
        return AdPlatform.ONEWAY.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Both checks are static, so the result is the same for every caller of the singleton.
        return OWRewardedAd.isReady() && AdConfigChecker.isOnewayAvailable();
    }

    @Override
    public void show() {
        // The SDK's current Activity, the one the show is asked from, as the one kept here may have
        // finished since.
        Context context = UPAdsSdk.getContext();
        // Nothing happens when no ad is ready.
        if (null != activity && isReady()) {
            OWRewardedAd.show(context instanceof Activity ? (Activity) context : activity);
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

    }
}
