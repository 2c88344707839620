/*
 * Wraps one interstitial ad placement: it looks up the placement's online config, builds a request
 * strategy that preloads and picks a ready adapter, and shows that adapter after a random delay.
 * Open, click and close events go to an optional listener and to tracking and event reports.
 * isReady, load and show all check readiness through isReadyNotBoot, which re-reads config,
 * applies trigger timing and peeks the strategy, leaving the chosen adapter in
 * mInterstitialAdapter. show re-checks when its delayed task runs and may first route through a
 * privacy consent screen; playAd then attaches the shared listener. After a close, the listener
 * destroys the shown adapter and schedules a reload one minute later.
 */
package com.up.ads.wrapper.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.BootConfigItem;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.manager.trigger.TriggerHelper;
import com.up.ads.manager.trigger.TriggerParam;
import com.up.ads.reporter.AdEventReporter;
import com.up.ads.reporter.EventReporter;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.SpHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.unity.PolyProxy;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;
import com.up.ads.wrapper.activity.UPInterstitialDialogActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds the state for one placement; adapter callbacks read mShowingAdapter and mTempRequestId,
 * which are set during show, so these fields link a show to its later events.
 */
public class InterstitialAdWrapper {

    /**
     * Preference key holding the epoch millis when the remove-ad dialog last opened; compared with
     * DateUtils.isToday so the dialog opens at most once per calendar day.
     */
    private static final String KEY_SHOW_AD_REMOVE_MSG_MILLS = "show_ad_remove_msg";

    /**
     * Held weakly so the wrapper does not keep an Activity alive; most uses check get() for null
     * first.
     */
    private WeakReference<Context> mContext;
    private String mPlacement;//广告位名，使用本地默认配置时为local_default
    /**
     * Looked up again by initConfig on every isReady, load and show call, so those calls see the
     * current online config.
     */
    private BootConfigItem mConfig;
    /**
     * Result of the latest peek; replaced on every isReadyNotBoot call and may be null.
     */
    private AdBaseAdapter mInterstitialAdapter;
    // The adapter being shown; isReady may point mInterstitialAdapter at another one meanwhile.
    private AdBaseAdapter mShowingAdapter;
    /**
     * Recreated from mConfig on each readiness check; the instance built in a constructor is used
     * only for the preload.
     */
    private RequestStrategy<AdBaseAdapter> mRequest;
    /**
     * Created lazily and shared by every adapter this wrapper shows.
     */
    private BaseAdListener mBaseAdListener;

    protected UPInterstitialLoadCallback mAdsCallback;//由广告使用方决定有没有
    private UPInterstitialAdListener mUPInterstitialAdListener;//由广告使用方决定有没有

    /**
     * Main-looper poller for load; it is non-null only while a poll is pending, which is how load
     * avoids starting a second poll.
     */
    private Handler mHandler;
    /**
     * Request id of the adapter captured when show's delayed task runs; it is sent as __req_id in
     * the click and close tracking.
     */
    private String mTempRequestId;
    /**
     * Time of the last reported not-ready isReady result; mReadyTrueMills is the same for ready
     * results. logIsReadyResult uses both to throttle its reports.
     */
    private long mReadyFalseMills;
    private long mReadyTrueMills;

    /**
     * Throws IllegalArgumentException for a null activity. If no config is found, mRequest stays
     * null and nothing preloads; initConfig has already reported the missing placement.
     */
    public InterstitialAdWrapper(Activity activity, String placement) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        mContext = new WeakReference<>(activity);
        mPlacement = placement;
        boolean configRes = initConfig();
        if (configRes) {
            mRequest = RequestStrategyFactory.create(mConfig);
            // Preload runs when either online flag (autoLoadAds or preloaded) is set, and never
            // inside a Unity game.
            if ((OnlineConfig.getInstance().autoLoadAds || OnlineConfig.getInstance().preloaded) && !PolyProxy.isUnityGame()) {
                if (mRequest != null) {
                    mRequest.preload(activity);
                }
            }
        }
    }

    /**
     * Any context that is not an Activity is replaced by the SDK context. Preload runs only if the
     * stored context is an Activity, so a plain application context gets no preload here.
     */
    @Deprecated
    public InterstitialAdWrapper(Context context, String placement) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (!(context instanceof Activity)) {
            context = UPAdsSdk.getContext();
        }
        mContext = new WeakReference<>(context);
        mPlacement = placement;
        boolean configRes = initConfig();
        if (configRes) {
            mRequest = RequestStrategyFactory.create(mConfig);
            if ((OnlineConfig.getInstance().autoLoadAds || OnlineConfig.getInstance().preloaded) && context instanceof Activity) {
                if (mRequest != null) {
                    mRequest.preload(context);
                }
            }
        }
    }

    /**
     * Events are attributed through mShowingAdapter, and each report's message records whether an
     * app listener was set.
     */
    private BaseAdListener getBaseAdListener() {
        if (mBaseAdListener == null) {
            mBaseAdListener = new BaseAdListener() {
                // Interstitials give no reward, so this callback does nothing.
                @Override
                public void onAdRewarded() {

                }

                // Notifies the app's onDisplayed, then reports the display with the shown ad's raw
                // JSON and request id when event reporting is on.
                @Override
                public void onAdOpened() {
                    Logger.info("UPInterstitialWrapper onAdOpened: " + mPlacement);
                    if (mUPInterstitialAdListener != null) {
                        mUPInterstitialAdListener.onDisplayed();
                    }
                    if (EventReporter.isEnabled()) {
                        String affName = null;
                        String requestId = null;
                        if (mShowingAdapter != null
                                && mShowingAdapter.getAdInfo() != null) {
                            affName = mShowingAdapter.getAdInfo().rawJson;
                            requestId = mShowingAdapter.getRequestId();
                        }
                        AdEventReporter.reportDisplayed(mPlacement, affName, "InterstitialAd onDisplayed() is called: " + (mUPInterstitialAdListener != null), requestId);
                    }
                }

                // The steps run in this order: listener, report, optional remove-ad dialog, close
                // tracking, adapter teardown, delayed reload. The outer catch swallows any
                // Throwable, so a failure in one step silently skips every step after it.
                @Override
                public void onAdClosed() {
                    Logger.info("UPInterstitialWrapper onAdClosed: " + mPlacement);
                    Context applicationContext = UPAdsSdk.getContext().getApplicationContext();
                    try {
                        if (mUPInterstitialAdListener != null) {
                            mUPInterstitialAdListener.onClosed();
                        }
                        if (EventReporter.isEnabled()) {
                            String affName = null;
                            String requestId = null;
                            if (mShowingAdapter != null
                                    && mShowingAdapter.getAdInfo() != null) {
                                affName = mShowingAdapter.getAdInfo().rawJson;
                                requestId = mShowingAdapter.getRequestId();
                            }
                            AdEventReporter.reportClosed(mPlacement, affName, "InterstitialAd onClosed() is called: " + (mUPInterstitialAdListener != null), requestId);
                        }
                        // The remove-ad dialog is gated by the placement config.
                        if (mContext != null && mConfig != null && mConfig.isRemoveAdDialogEnabled()) {//是否需要打开 去广告弹框
                            // Example: the dialog last opened yesterday, so isToday is false; the
                            // dialog opens and now is stored. A second close later the same day
                            // finds isToday true and skips it.
                            boolean isToday = DateUtils.isToday(SpHelper.getLong(applicationContext, KEY_SHOW_AD_REMOVE_MSG_MILLS));
                            if (!isToday) {//距离上一次显示去广告弹框的时间是今天吗
                                SpHelper.putLong(applicationContext, KEY_SHOW_AD_REMOVE_MSG_MILLS, System.currentTimeMillis());
                                Intent it = new Intent(applicationContext, UPInterstitialDialogActivity.class);
                                // NEW_TASK is required because the activity is started from the
                                // application context rather than an Activity.
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                applicationContext.startActivity(it);
                            }
                        }
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            if (mShowingAdapter != null
                                    && mShowingAdapter.getAdInfo() != null && mShowingAdapter.getAdInfo().rawJson != null) {
                                // The raw JSON is URL-encoded as UTF-8 before it goes into the
                                // tracking parameters.
                                params.put("__aff_info", URLEncoder.encode(mShowingAdapter.getAdInfo().rawJson, "UTF-8"));
                            }
                            params.put("__ad_id", mConfig.getAdId());
                            params.put("__req_id", mTempRequestId);
                            TrackingHelper.build().setKey("_NEW_IL_CLOSE").addParams(params).log();
                        } catch (Throwable t) {
                            Logger.error(t.getMessage());
                            TrackingHelper.build().error("UPInterstitialWrapper onAdClosed: " + t.getMessage());
                        }
                        // The shown adapter is destroyed and cleared after close. Later click or
                        // close reports from this wrapper then carry null aff info until the next
                        // show.
                        if (mShowingAdapter != null) {
                            try {
                                mShowingAdapter.destroy();
                                // Clears mInterstitialAdapter only when it is this same object, so
                                // an adapter peeked after the show began is kept.
                                if (mInterstitialAdapter == mShowingAdapter) {
                                    mInterstitialAdapter = null;
                                }
                                mShowingAdapter = null;
                            } catch (Throwable t) {
                            }
                        }
                        // Reloads after 60000 ms on a worker thread, using whatever context the
                        // weak reference holds when the task runs.
                        if (mRequest != null && mContext != null && mContext.get() != null) {
                            //关闭一分钟后重新加载
                            Helper.runOnWorkThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRequest.load(mContext.get());
                                }
                            }, 60000);
                        }

                    } catch (Throwable t) {
                    }
                }

                // Notifies the app's onClicked, reports the click, then logs _NEW_IL_CLICK
                // tracking with the same parameter set as the close tracking.
                @Override
                public void onAdClicked() {
                    Logger.info("UPInterstitialWrapper onAdClicked: " + mPlacement);
                    if (mUPInterstitialAdListener != null) {
                        mUPInterstitialAdListener.onClicked();
                    }
                    if (EventReporter.isEnabled()) {
                        String affName = null;
                        String requestId = null;
                        if (mShowingAdapter != null
                                && mShowingAdapter.getAdInfo() != null) {
                            affName = mShowingAdapter.getAdInfo().rawJson;
                            requestId = mShowingAdapter.getRequestId();
                        }
                        AdEventReporter.reportClicked(mPlacement, affName, "InterstitialAd onClicked() is called: " + (mUPInterstitialAdListener != null), requestId);
                    }

                    try {
                        HashMap<String, String> params = new HashMap<>();
                        if (mShowingAdapter != null
                                && mShowingAdapter.getAdInfo() != null && mShowingAdapter.getAdInfo().rawJson != null) {
                            params.put("__aff_info", URLEncoder.encode(mShowingAdapter.getAdInfo().rawJson, "UTF-8"));
                        }
                        params.put("__ad_id", mConfig.getAdId());
                        params.put("__req_id", mTempRequestId);
                        TrackingHelper.build().setKey("_NEW_IL_CLICK").addParams(params).log();
                    } catch (Throwable t) {
                        Logger.error(t.getMessage());
                        TrackingHelper.build().error("UPInterstitialWrapper onAdClicked: " + t.getMessage());
                    }
                }
            };
        }
        return mBaseAdListener;
    }

    /**
     * Joins the strategy's ready ad-network names with "|||". The buffer gets a leading separator,
     * which substring(3) drops. Example: {a, b} builds "|||a|||b" and returns "a|||b"; an empty
     * set leaves length 0 < 3 and returns "". The order follows HashSet iteration.
     */
    private String getReadyAffNames() {
        HashSet<String> readyAffs = mRequest.getReadyAffNames();
        StringBuffer sb = new StringBuffer();
        for (String item : readyAffs) {
            sb.append("|||");
            sb.append(item);
        }
        if (sb.length() < 3) {
            return "";
        }
        return sb.substring(3);
    }

    /**
     * Builds the lookup key from AdType.INTERSTITIAL, an underscore and the placement. In
     * local-default mode it also overwrites mPlacement, so later reports carry local_default. A
     * missing config is tracked, alerted and reported, and the method returns false.
     */
    private boolean initConfig() {
        Logger.info("UPInterstitialWrapper 传入的广告位: " + mPlacement);
        if (OnlineConfig.useLocalDefault) {
            mConfig = OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + "local_default");
            mPlacement = "local_default";
        } else {
            mConfig = OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + mPlacement);
        }
        if (mConfig == null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("__ad_type", "interstitial");
            params.put("__ad_id", mPlacement);
            TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(params).log();
            Logger.alert("插屏广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            if (EventReporter.isEnabled()) {
                AdEventReporter.reportLoadResult(false, mPlacement, null, mPlacement + " is not exist, can't load any ad.", mTempRequestId);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only if the config exists, the context is alive, the trigger's post-init delay
     * has passed, and a freshly peeked adapter is valid and ready. notReport suppresses isReady
     * tracking and also skips TriggerHelper.canShow. needPeek is passed straight to the strategy's
     * peek. Any Throwable yields false.
     */
    private boolean isReadyNotBoot(boolean notReport, boolean needPeek) {
        try {
            boolean configRes = initConfig();
            if (!configRes) {
                logIsReadyResult(notReport, false, "config init failed");
                return false;
            }

            if (mContext == null || mContext.get() == null) {
                logIsReadyResult(notReport, false, "context is null");
                return false;
            }

            TriggerParam triggerParam = mConfig.getTriggerParam();
            // Example: showAfterInitMills is 30000 and the SDK started 10000 ms ago; 10000 <
            // 30000, so the result is false until 30 s after init.
            if (triggerParam != null && System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() < triggerParam.getShowAfterInitMills()) {
                Logger.warn("UPInterstitialWrapper: " + mPlacement + " is not time to show, isReady return false");
                Logger.debug("插屏广告" + mPlacement + " isReady return false");
                logIsReadyResult(notReport, false, "trigger not time to show");
                return false;
            }

            boolean res;
            String showOrder = null;
            if (triggerParam != null) {
                // An optional show order from the trigger config steers which ad network peek
                // prefers.
                showOrder = triggerParam.getShowOrder();
                Logger.info("UPInterstitialWrapper: " + mPlacement + " show_order配置的展示联盟：" + showOrder);
            }
            Logger.info("UPInterstitialWrapper: " + mPlacement + " peek");
            mRequest = RequestStrategyFactory.create(mConfig);
            mInterstitialAdapter = mRequest.peek(mContext.get(), showOrder, needPeek);
            if (mInterstitialAdapter != null) {
                Logger.info("UPInterstitialWrapper: " + mPlacement + " peek成功， 联盟: " + mInterstitialAdapter.getType());
            } else {
                Logger.info("UPInterstitialWrapper: " + mPlacement + " peek失败");
            }
            // Having an adapter is not enough; it must report both isValid and isReady.
            res = mInterstitialAdapter != null && mInterstitialAdapter.isValid() && mInterstitialAdapter.isReady();
            // Only the reporting path (the public isReady default) applies the trigger's canShow
            // check. load and show pass notReport as true, so they skip it.
            if (!notReport) {
                res = res && TriggerHelper.canShow(mConfig);
            }
            Logger.debug("插屏广告" + mPlacement + " isReady return " + res);
            logIsReadyResult(notReport, res, "load result");
            return res;
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("UPInterstitialWrapper isReadyNotBoot: " + t.getMessage());
            Logger.debug("插屏广告" + mPlacement + " isReady return " + false);
            logIsReadyResult(notReport, false, "exception happened");
            return false;
        }
    }

    /**
     * Throttles isReady tracking with a separate 3000 ms window for each outcome. Example:
     * not-ready at 0 s is sent; not-ready at 1 s is dropped; ready at 2 s is sent (if no ready
     * report in the prior 3 s); not-ready at 4 s is sent. Tracking failures are swallowed.
     */
    private void logIsReadyResult(boolean notReport, boolean res, String msg) {
        if (!notReport && SettingsManager.getInstance().isReadyReportEnabled()) {//如果需要打印
            if (res || System.currentTimeMillis() - mReadyFalseMills >= 3000) {
                if (!res || System.currentTimeMillis() - mReadyTrueMills >= 3000) {
                    if (!res) {//本次是未就绪
                        mReadyFalseMills = System.currentTimeMillis();
                    } else {//本次是就绪的
                        mReadyTrueMills = System.currentTimeMillis();
                    }
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("__ad_id", mPlacement);
                        params.put("__ad_status", res ? "1" : "0");
                        // Ad info and request id are attached only to ready results, taken from
                        // the adapter just peeked.
                        if (res && mInterstitialAdapter != null) {
                            if (mInterstitialAdapter != null
                                    && mInterstitialAdapter.getAdInfo() != null && mInterstitialAdapter.getAdInfo().rawJson != null) {
                                params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdInfo().rawJson, "UTF-8"));
                            }
                            params.put("__req_id", mInterstitialAdapter.getRequestId());
                        }
                        params.put("__msg", msg);
                        TrackingHelper.build().setKey("_NEW_IL_ISREADY").addParams(params).log();
                    } catch (Throwable t) {
                    }
                }
            }
        }
    }

    /**
     * Marks the peeked adapter as the showing one, gives it a new request id and the shared
     * listener, shows it, then reports willShow. The show is recorded for trigger limits and
     * passed to the strategy whether or not an adapter was present.
     */
    private void playAd() {
        if (mInterstitialAdapter != null) {
            mShowingAdapter = mInterstitialAdapter;
            mInterstitialAdapter.generateRequestId();
            mInterstitialAdapter.setBaseListener(getBaseAdListener());
            mInterstitialAdapter.show();
            if (EventReporter.isEnabled()) {
                String affName = null;
                String requestId = null;
                if (mInterstitialAdapter != null
                        && mInterstitialAdapter.getAdInfo() != null) {
                    affName = mInterstitialAdapter.getAdInfo().rawJson;
                    requestId = mInterstitialAdapter.getRequestId();
                }
                AdEventReporter.reportWillShow(mPlacement, affName, "will show the interstitial AD.", requestId);
            }
        }
        TriggerHelper.recordShow(mConfig);
        if (mRequest != null) {
            mRequest.doAfterAdapterShowed(mInterstitialAdapter, mTempRequestId);
        }
    }

    /**
     * Destroys only the current peeked adapter; mShowingAdapter is left as it is.
     */
    public void destroy() {
        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.destroy();
        }
    }

    /**
     * Default check: reports the result and asks the strategy to peek.
     */
    public boolean isReady() {
        return isReady(false, true);
    }

    /**
     * For the "boot" request type, this starts a load and returns true without checking any
     * adapter. Other types fall through to isReadyNotBoot, which runs initConfig again. A
     * Throwable in the boot path yields false.
     */
    public boolean isReady(boolean notReport, boolean needPeek) {
        try {
            boolean configRes = initConfig();
            if (!configRes) {
                logIsReadyResult(notReport, false, "config init failed");
                return false;
            }
            mRequest = RequestStrategyFactory.create(mConfig);
            if (mConfig.getRequestType().equals("boot")) {
                if (mRequest != null && mContext != null && mContext.get() != null) {
                    mRequest.load(mContext.get());
                }
                logIsReadyResult(notReport, true, "ad_type is boot");
                return true;
            }
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("UPInterstitialWrapper isReady: " + t.getMessage());
            Logger.debug("插屏广告" + mPlacement + " isReady return " + false);
            logIsReadyResult(notReport, false, "exception happened");
            return false;
        }
        return isReadyNotBoot(notReport, needPeek);
    }

    /**
     * A null callback is rejected. If an ad is ready now, onLoadSuccessed fires at once; otherwise
     * readiness is polled every 5000 ms without peeking.
     */
    public void load(UPInterstitialLoadCallback adCallback) {
        this.mAdsCallback = adCallback;
        if (this.mAdsCallback == null) {
            Logger.alert("UPInterstitialLoadCallback， 不要传入null");
            return;
        }
        if (isReadyNotBoot(true, true)) {//load过程不需要打印isReady接口报告
            if (this.mAdsCallback != null) {
                this.mAdsCallback.onLoadSuccessed(mPlacement);
            }
            return;
        } else {
            // When a poll is already pending, only the callback is replaced; the pending poll
            // reads mAdsCallback, so it notifies the newest one.
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper()) {

                    // Counts retries for this Handler instance. Checks run at 5, 10, … 65 s (13
                    // checks); after the 13th failure, retryCount is 12 and onLoadFailed fires.
                    int retryCount = 0;

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (isReadyNotBoot(true, false) && mAdsCallback != null) {//load过程不需要打印isReady接口报告
                            mAdsCallback.onLoadSuccessed(mPlacement);
                        } else {
                            if (retryCount < 12) {
                                retryCount++;
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessageDelayed(0, 5000);
                                }
                                return;
                            } else {
                                if (mAdsCallback != null) {
                                    mAdsCallback.onLoadFailed(mPlacement);
                                }
                            }
                        }
                        // Cleared after a final result, so the next load builds a new Handler
                        // whose count starts again at zero.
                        mHandler = null;
                    }
                };
                mHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    }

    /**
     * 上报插屏广告点击事件
     *
     * @param reason 上报信息
     */
    public void reportILDidClick(String reason) {
        // These manual reports use mInterstitialAdapter, the latest peeked adapter, not the shown
        // one; with no adapter or ad info, the ad info and request id are sent as null.
        String affName = null;
        String requestId = null;
        if (mInterstitialAdapter != null
                && mInterstitialAdapter.getAdInfo() != null) {
            affName = mInterstitialAdapter.getAdInfo().rawJson;
            requestId = mInterstitialAdapter.getRequestId();
        }
        AdEventReporter.reportDidClick(mPlacement, affName, reason, requestId);
    }

    /**
     * 上报插屏广告关闭事件
     *
     * @param reason 上报信息
     */
    public void reportILDidClose(String reason) {
        String affName = null;
        String requestId = null;
        if (mInterstitialAdapter != null
                && mInterstitialAdapter.getAdInfo() != null) {
            affName = mInterstitialAdapter.getAdInfo().rawJson;
            requestId = mInterstitialAdapter.getRequestId();
        }
        AdEventReporter.reportDidClose(mPlacement, affName, reason, requestId);
    }

    /**
     * 上报插屏广告展示事件
     *
     * @param reason 上报信息
     */
    public void reportILDidShow(String reason) {
        String affName = null;
        String requestId = null;
        if (mInterstitialAdapter != null
                && mInterstitialAdapter.getAdInfo() != null) {
            affName = mInterstitialAdapter.getAdInfo().rawJson;
            requestId = mInterstitialAdapter.getRequestId();
        }
        AdEventReporter.reportDidShow(mPlacement, affName, reason, requestId);
    }

    /**
     * Replaces any earlier listener; the shared BaseAdListener reads this field each time an event
     * arrives.
     */
    public void setUpInterstitialAdListener(UPInterstitialAdListener upInterstitialAdListener) {
        this.mUPInterstitialAdListener = upInterstitialAdListener;
    }

    /**
     * Returns quietly if the config is missing. For the boot type, a load starts on the existing
     * strategy. The actual show runs on the main thread after a random delay.
     */
    public void show() {
        boolean res = initConfig();
        if (!res) {
            return;
        }
        Logger.info("UPInterstitialWrapper 插屏广告" + mPlacement + "展示被调用");
        if (mConfig.getRequestType().equals("boot")) {
            if (mRequest != null && mContext != null && mContext.get() != null) {
                mRequest.load(mContext.get());
            }
        }
        long minDelayMills = mConfig.getMinShowDelayMills();
        long maxDelayMills = mConfig.getMaxShowDelayMills();
        double random = Math.random();
        // Uniform delay between min and max. Example: min 1000, max 3000, random 0.5 gives (2000 ×
        // 0.5) + 1000 = 2000 ms; equal bounds give exactly min.
        long delayTime = (long) ((maxDelayMills - minDelayMills) * random) + minDelayMills;
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Conditions can change during the delay, so readiness is checked again here
                    // without peeking; this also refreshes mInterstitialAdapter.
                    if (!isReadyNotBoot(true, false) || mInterstitialAdapter == null) {//激发点出现已经不满足显示条件了
                        Logger.notice("插屏广告" + mPlacement + "没有达到显示条件");
                        return;
                    }

                    // Captured before playAd so the click and close tracking carry this id.
                    mTempRequestId = mInterstitialAdapter.getRequestId();

                    Logger.info("UPInterstitialWrapper 插屏广告" + mPlacement + "展示, 联盟：" + mInterstitialAdapter.getAdInfo().affName);
                    // Stamps the wrapper's placement onto the ad info before showing.
                    mInterstitialAdapter.getAdInfo().placement = mPlacement;

                    try {
                        HashMap<String, String> params = new HashMap<>();
                        if (mInterstitialAdapter != null
                                && mInterstitialAdapter.getAdInfo() != null && mInterstitialAdapter.getAdInfo().rawJson != null) {
                            params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdInfo().rawJson, "UTF-8"));
                        }
                        params.put("__ad_id", mPlacement);
                        params.put("__req_id", mTempRequestId);
                        // The show tracking also lists every ad network that was ready at this
                        // moment.
                        String ready = getReadyAffNames();
                        Logger.info("UPInterstitialWrapper: " + mPlacement + " 加载成功联盟：" + ready);
                        params.put("__aff_ready", ready);
                        TrackingHelper.build().setKey("_NEW_IL_SHOW").addParams(params).log();
                    } catch (Throwable t) {
                    }
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        if (mInterstitialAdapter != null
                                && mInterstitialAdapter.getAdInfo() != null && mInterstitialAdapter.getAdInfo().rawJson != null) {
                            params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdInfo().rawJson, "UTF-8"));
                        }
                        // The adapter's weight is sent as __res_type.
                        params.put("__res_type", mInterstitialAdapter.getWeight() + "");
                        params.put("__req_id", mTempRequestId);
                        TrackingHelper.build().setKey("_NEW_IL_SHOW_RES").addParams(params).log();
                    } catch (Throwable t) {
                    }

                    final Context context = UPAdsSdk.getContext();
                    // When privacy consent must be asked, a callback is registered and the notify
                    // activity opens; both callback outcomes call playAd and then store that
                    // status. Otherwise the ad plays at once.
                    if (AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(context)) {
                        UPAccessPrivacyInfoNotifyActivity.setStatusCallback(new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
                            @Override
                            public void onAccessPrivacyInfoAccepted() {
                                playAd();
                                UPAdsSdk.updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                            }

                            @Override
                            public void onAccessPrivacyInfoDefined() {
                                playAd();
                                UPAdsSdk.updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                            }
                        });

                        Intent intent = new Intent(context, UPAccessPrivacyInfoNotifyActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        playAd();
                    }
                } catch (Throwable t) {
                    // Any Throwable in the delayed task is logged and tracked, and no ad is shown.
                    Logger.error(t.getMessage());
                    TrackingHelper.build().error("UPInterstitialWrapper show: " + t.getMessage());
                }
            }
        }, delayTime);
    }
}
