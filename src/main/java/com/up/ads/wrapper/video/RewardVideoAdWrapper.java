/*
 * Wraps one rewarded-video position for the app. The constructor reads the position's online
 * config and may preload through a RequestStrategy. isReady re-reads the config, checks show_ad,
 * the Activity and the trigger limits, then peeks an adapter. load either answers at once or polls
 * on the main looper. show re-checks on the main thread, logs tracking, shows the consent screen
 * where needed, and then playAd shows the adapter with one shared BaseAdListener. Each playAd
 * resets the show state fields; the listener reads them to decide the reward at close and then
 * schedules a reload one minute later.
 */
package com.up.ads.wrapper.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.AdPositionConfig;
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
import com.up.ads.tool.TrackingHelper;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 激励视频广告：一个广告位（rewarded_video，使用本地默认配置时为 local_default）服务 app 的所有
 * placeId。
 */
public class RewardVideoAdWrapper {

    /**
     * The platforms whose adapter reports the reward itself (BaseAdListener.onAdRewarded). For the
     * others the wrapper decides at close from the position's min_reward_time.
     */
    private static final List<String> REWARD_CALLBACK_PLATFORMS = Arrays.asList(
            AdPlatform.ADMOB.getPlatformName(), AdPlatform.ADMOB_NEW.getPlatformName(), AdPlatform.APPLOVIN.getPlatformName(),
            AdPlatform.IRONSOURCE.getPlatformName(), AdPlatform.MAIO.getPlatformName(), "mobvista", AdPlatform.NEND.getPlatformName(),
            AdPlatform.PLAYABLEADS.getPlatformName(), AdPlatform.PLAYABLEADS_INNER.getPlatformName());

    /**
     * Weak, so the wrapper does not keep the Activity alive; once it is collected, isReady fails
     * with "context is null".
     */
    private WeakReference<Context> mContext;
    private String mPlacement = "rewarded_video";//广告位名，使用本地默认配置时为local_default
    private String mPlaceId;//调用show时传入的展示位
    private AdPositionConfig mConfig;
    /**
     * Overwritten by every isReady call that gets past the trigger check; show reads it right
     * after its own isReady.
     */
    private AdBaseAdapter mVideoAdapter;//最近一次peek到的联盟
    /**
     * Stays null when the constructor found no config; isReady replaces it with a new strategy
     * from the current config on each full check.
     */
    private RequestStrategy<AdBaseAdapter> mRequest;
    /**
     * Built lazily once and set on every shown adapter, so it always reports about the latest
     * show.
     */
    private BaseAdListener mBaseAdListener;

    private UPRewardVideoLoadCallback mLoadCallback;
    private UPRewardVideoAdListener mVideoAdListener;

    private Handler mHandler;
    /**
     * The shown adapter's request id from before playAd generates a new one; show, click and close
     * tracking all use this value.
     */
    private String mTempRequestId;
    /**
     * Time of the last tracked false isReady result, for the 3000 ms throttle in logIsReadyResult.
     */
    private long mReadyFalseMills;
    /**
     * Time of the last tracked true isReady result; kept apart from the false one so each outcome
     * is throttled on its own.
     */
    private long mReadyTrueMills;
    /**
     * Makes the missing-config tracking and report fire only once for this wrapper.
     */
    private boolean mNotFoundTracked;

    // The show in progress: the adapter shown, when it opened, and whether the user was rewarded
    // or the ad closed.
    private AdBaseAdapter mShowingAdapter;
    /**
     * From elapsedRealtime, so changes to the wall clock do not change the watched time measured
     * at close.
     */
    private long mOpenedMills;
    /**
     * Set only by giveReward; cleared by playAd so each show can reward once.
     */
    private boolean mRewarded;
    /**
     * Set by the first onAdClosed of a show; it blocks a second close and a late reward.
     */
    private boolean mClosed;

    /**
     * A null Activity throws. Without a config, mRequest stays null and nothing is preloaded;
     * later calls retry initConfig.
     */
    public RewardVideoAdWrapper(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        mContext = new WeakReference<>(activity);
        if (initConfig()) {
            mRequest = RequestStrategyFactory.create(mConfig);
            // Preloads only when the online config asks for auto loading or preloading and the
            // position has show_ad on.
            if ((OnlineConfig.getInstance().autoLoadAds || OnlineConfig.getInstance().preloaded) && mConfig.isShowAd() && mRequest != null) {
                mRequest.preload(activity);
            }
        }
    }

    public void setUpVideoAdListener(UPRewardVideoAdListener listener) {
        this.mVideoAdListener = listener;
    }

    /**
     * Picks the placement again on every call because OnlineConfig.useLocalDefault is read each
     * time; returns false while no config exists for the key.
     */
    private boolean initConfig() {
        if (OnlineConfig.useLocalDefault) {
            mPlacement = "local_default";
        } else {
            mPlacement = "rewarded_video";
        }
        // The key joins the ad type and the placement with an underscore.
        mConfig = OnlineConfig.getInstance().getRewardedVideoConfig(AdType.REWARDVIDEO + "_" + mPlacement);
        if (mConfig == null) {
            // Tracked once per wrapper: load polls this every 5 s until the config arrives.
            if (!mNotFoundTracked) {
                mNotFoundTracked = true;
                HashMap<String, String> params = new HashMap<>();
                params.put("__ad_type", "rewarded_video");
                params.put("__ad_id", mPlacement);
                TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(params).log();
                if (EventReporter.isEnabled()) {
                    AdEventReporter.reportLoadResult(false, mPlacement, null, mPlacement + " is not exist, can't load any ad.", null);
                }
            }
            Logger.alert("视频广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            return false;
        }
        return true;
    }

    /**
     * The public check is the only caller that tracks its result and asks for a full peek; load
     * and show pass notReport = true.
     */
    public boolean isReady() {
        return isReady(false, true);
    }

    /**
     * Ready when the position shows ads (show_ad), its trigger allows a show now (delay after
     * init, daily limit) and the strategy has a valid adapter, picked in the show order.
     */
    private boolean isReady(boolean notReport, boolean needPeek) {
        // Any exception ends as not ready, so a caller never sees a throw from here.
        try {
            if (!initConfig()) {
                logIsReadyResult(notReport, false, "config init failed");
                return false;
            }
            if (!mConfig.isShowAd()) {
                Logger.notice("视频广告位" + mPlacement + " show_ad = 0，不展示广告");
                logIsReadyResult(notReport, false, "show_ad is off");
                return false;
            }
            if (mContext == null || mContext.get() == null) {
                logIsReadyResult(notReport, false, "context is null");
                return false;
            }
            if (!TriggerHelper.canShow(mConfig)) {
                Logger.warn("UPRewardVideoWrapper: " + mPlacement + " 没有达到显示条件（延迟展示或每日次数）");
                logIsReadyResult(notReport, false, "trigger not time to show");
                return false;
            }

            TriggerParam triggerParam = mConfig.getTriggerParam();
            String showOrder = triggerParam != null ? triggerParam.getShowOrder() : null;
            Logger.info("UPRewardVideoWrapper: " + mPlacement + " show_order配置的展示联盟：" + showOrder);
            // A fresh strategy per check, so config changes reach the peek.
            mRequest = RequestStrategyFactory.create(mConfig);
            mVideoAdapter = mRequest.peek(mContext.get(), showOrder, needPeek);
            String backup = triggerParam != null ? triggerParam.getBackupPlatform() : null;
            // show_order的联盟没有可用广告时（按配置顺序选出），先试备用联盟
            if (backup != null && mVideoAdapter != null && mVideoAdapter.getWeight() == 3) {
                mVideoAdapter = mRequest.peek(mContext.get(), backup, false);
            }
            // No adapter, or an adapter that is no longer valid, counts as not ready.
            boolean res = mVideoAdapter != null && mVideoAdapter.isValid();
            Logger.debug("视频广告" + mPlacement + " isReady return " + res + (mVideoAdapter != null ? ", 联盟: " + mVideoAdapter.getType() : ""));
            logIsReadyResult(notReport, res, "load result");
            return res;
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("UPRewardVideoWrapper isReady: " + t.getMessage());
            logIsReadyResult(notReport, false, "exception happened");
            return false;
        }
    }

    /**
     * Skips tracking for internal checks and when the settings turn isReady reports off.
     */
    private void logIsReadyResult(boolean notReport, boolean res, String msg) {
        if (notReport || !SettingsManager.getInstance().isReadyReportEnabled()) {
            return;
        }
        // Each outcome is tracked at most once every 3000 ms.
        long now = System.currentTimeMillis();
        // Example: a false result tracked at 1000 ms makes a false at 2500 ms skipped, but a true
        // at 2500 ms is still tracked because the true result has its own timestamp.
        if (res ? now - mReadyTrueMills < 3000 : now - mReadyFalseMills < 3000) {
            return;
        }
        if (res) {
            mReadyTrueMills = now;
        } else {
            mReadyFalseMills = now;
        }
        try {
            // A false result carries no network info and no request id.
            HashMap<String, String> params = affParams(res ? mVideoAdapter : null);
            params.put("__ad_id", mPlacement);
            params.put("__ad_status", res ? "1" : "0");
            if (res) {
                params.put("__req_id", mVideoAdapter.getRequestId());
            }
            params.put("__msg", msg);
            TrackingHelper.build().setKey("_NEW_RDA_ISREADY").addParams(params).log();
        } catch (Throwable t) {
        }
    }

    /**
     * Answers at once when an ad is ready, at once with a failure when the position shows no ads,
     * otherwise checks again every 5 s, 12 times, then fails.
     */
    public void load(UPRewardVideoLoadCallback callback) {
        // The callback is stored before the null check, so a null callback also silences a poll
        // already running.
        this.mLoadCallback = callback;
        if (callback == null) {
            Logger.alert("UPRewardVideoLoadCallback， 不要传入null");
            return;
        }
        // The first check peeks and is not tracked.
        if (isReady(true, true)) {
            callback.onLoadSuccessed();
            return;
        }
        // Fails at once only when a config exists with show_ad off; a missing config falls through
        // to polling, since the config may still arrive.
        if (mConfig != null && !mConfig.isShowAd()) {
            callback.onLoadFailed();
            return;
        }
        // One polling loop at a time; a load call during it only replaces the callback.
        if (mHandler == null) {
            // retryCount lives in this Handler, so each new polling loop starts again from 0.
            mHandler = new Handler(Looper.getMainLooper()) {
                int retryCount = 0;

                @Override
                public void handleMessage(Message msg) {
                    // Retries check without a new peek and report to whatever callback the latest
                    // load call stored.
                    if (isReady(true, false)) {
                        if (mLoadCallback != null) {
                            mLoadCallback.onLoadSuccessed();
                        }
                    } else if (retryCount < 12) {
                        retryCount++;
                        sendEmptyMessageDelayed(0, 5000);
                        return;
                    } else if (mLoadCallback != null) {
                        mLoadCallback.onLoadFailed();
                    }
                    // Cleared after a result, so the next load starts a new loop.
                    mHandler = null;
                }
            };
            mHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * Does nothing without a config. A show that is not ready returns without calling the
     * listener.
     */
    public void show(final String placeId) {
        if (!initConfig()) {
            return;
        }
        Logger.info("UPRewardVideoWrapper 视频广告" + mPlacement + "展示被调用, placeId: " + placeId);
        // The Activity the show is asked from is the SDK's current one, which a network shows on.
        UPAdsSdk.setActivity((Activity) mContext.get());
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again here: the ad can expire, or the limits change, before this runs.
                    if (!isReady(true, false) || mVideoAdapter == null) {
                        Logger.notice("视频广告" + mPlacement + "没有达到显示条件");
                        return;
                    }
                    // A local copy, because the consent callbacks run later and mVideoAdapter can
                    // be replaced by then.
                    final AdBaseAdapter adapter = mVideoAdapter;
                    mPlaceId = placeId;
                    // Captured before playAd makes a new id, so show, click and close carry one id.
                    mTempRequestId = adapter.getRequestId();
                    Logger.info("UPRewardVideoWrapper 视频广告" + mPlacement + "展示, 联盟：" + adapter.getAdInfo().affName);
                    try {
                        HashMap<String, String> params = affParams(adapter);
                        params.put("__ad_id", mPlacement);
                        params.put("__req_id", mTempRequestId);
                        // Names of the networks with ready ads, joined by "|||".
                        params.put("__aff_ready", getReadyAffNames());
                        TrackingHelper.build().setKey("_NEW_RDA_SHOW").addParams(params).log();

                        // A second event records the adapter's weight as the resource type, under
                        // the same request id.
                        params = affParams(adapter);
                        params.put("__res_type", adapter.getWeight() + "");
                        params.put("__req_id", mTempRequestId);
                        TrackingHelper.build().setKey("_NEW_RDA_SHOW_RES").addParams(params).log();
                    } catch (Throwable t) {
                    }

                    // The consent screen comes first where consent is still to be asked; either
                    // answer plays the ad.
                    final Context context = UPAdsSdk.getContext();
                    // Both consent answers store the status and play the ad, so the only
                    // difference is the stored status.
                    if (AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(context)) {
                        UPAccessPrivacyInfoNotifyActivity.setStatusCallback(new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
                            @Override
                            public void onAccessPrivacyInfoAccepted() {
                                playAd(adapter);
                                UPAdsSdk.updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                            }

                            @Override
                            public void onAccessPrivacyInfoDefined() {
                                playAd(adapter);
                                UPAdsSdk.updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                            }
                        });
                        Intent intent = new Intent(context, UPAccessPrivacyInfoNotifyActivity.class);
                        // Needed because the SDK context may not be an Activity, and Android
                        // requires a new task to start an Activity from such a context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        playAd(adapter);
                    }
                } catch (Throwable t) {
                    Logger.error(t.getMessage());
                    TrackingHelper.build().error("UPRewardVideoWrapper show: " + t.getMessage());
                }
            }
        });
    }

    /**
     * Resets the show state before showing, so callbacks from this show never see flags from the
     * previous one; the listener is set before show() so it gets the earliest callback.
     */
    private void playAd(AdBaseAdapter adapter) {
        mShowingAdapter = adapter;
        mOpenedMills = SystemClock.elapsedRealtime();
        mRewarded = false;
        mClosed = false;
        // Records the app's placeId on the ad info for the network to report.
        adapter.getAdInfo().placement = mPlaceId;
        // The new id goes to AdEventReporter; tracking keeps mTempRequestId.
        adapter.generateRequestId();
        adapter.setBaseListener(getBaseAdListener());
        adapter.show();
        if (EventReporter.isEnabled()) {
            AdEventReporter.reportWillShow(mPlacement, affInfo(adapter), "will show the reward video AD at " + mPlaceId + ".", adapter.getRequestId());
        }
        // Counts this show toward the trigger's daily limit.
        TriggerHelper.recordShow(mConfig);
        if (mRequest != null) {
            // Lets the strategy act on the shown adapter, using the id from before playAd.
            mRequest.doAfterAdapterShowed(adapter, mTempRequestId);
        }
    }

    private BaseAdListener getBaseAdListener() {
        if (mBaseAdListener == null) {
            mBaseAdListener = new BaseAdListener() {
                @Override
                public void onAdOpened() {
                    Logger.info("UPRewardVideoWrapper onAdOpened: " + mPlacement);
                    // Restarts the watch clock when the network actually displays, so
                    // min_reward_time counts from display rather than from the show call.
                    mOpenedMills = SystemClock.elapsedRealtime();
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onVideoAdDisplayed();
                    }
                    if (EventReporter.isEnabled()) {
                        AdEventReporter.reportDisplayed(mPlacement, affInfo(mShowingAdapter), "RewardVideoAd onVideoAdDisplayed() is called: " + (mVideoAdListener != null), requestId(mShowingAdapter));
                    }
                }

                @Override
                public void onAdClicked() {
                    Logger.info("UPRewardVideoWrapper onAdClicked: " + mPlacement);
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onVideoAdClicked();
                    }
                    if (EventReporter.isEnabled()) {
                        AdEventReporter.reportClicked(mPlacement, affInfo(mShowingAdapter), "RewardVideoAd onVideoAdClicked() is called: " + (mVideoAdListener != null), requestId(mShowingAdapter));
                    }
                    trackShown("_NEW_RDA_CLICK", null);
                }

                @Override
                public void onAdRewarded() {
                    Logger.info("UPRewardVideoWrapper onAdRewarded: " + mPlacement);
                    // A reward reported after close is dropped, because close has already decided
                    // the reward.
                    if (!mClosed) {
                        giveReward();
                    }
                }

                @Override
                public void onAdClosed() {
                    // Some networks report a close twice; the show ends once.
                    if (mClosed) {
                        return;
                    }
                    mClosed = true;
                    Logger.info("UPRewardVideoWrapper onAdClosed: " + mPlacement);
                    try {
                        // Only a show not yet rewarded is judged here. Reward or no-reward is
                        // always told before onVideoAdClosed.
                        if (!mRewarded) {
                            String reason = getDontRewardReason();
                            if (reason == null) {
                                giveReward();
                            } else {
                                Logger.info("UPRewardVideoWrapper 没有奖励: " + reason);
                                if (mVideoAdListener != null) {
                                    mVideoAdListener.onVideoAdDontReward(reason);
                                }
                            }
                        }
                        if (mVideoAdListener != null) {
                            mVideoAdListener.onVideoAdClosed();
                        }
                        if (EventReporter.isEnabled()) {
                            AdEventReporter.reportClosed(mPlacement, affInfo(mShowingAdapter), "RewardVideoAd onVideoAdClosed() is called: " + (mVideoAdListener != null) + ", rewarded: " + mRewarded, requestId(mShowingAdapter));
                        }
                        // The close event carries "1" when rewarded and "0" otherwise.
                        trackShown("_NEW_RDA_CLOSE", mRewarded ? "1" : "0");
                    } catch (Throwable t) {
                        Logger.error(t.getMessage());
                        TrackingHelper.build().error("UPRewardVideoWrapper onAdClosed: " + t.getMessage());
                    }
                    // 关闭一分钟后重新加载 (the strategy loads rewarded video at most once a minute)
                    if (mRequest != null) {
                        // Captured, so the reload uses the strategy from the time of the close
                        // even if isReady replaces mRequest before it runs.
                        final RequestStrategy<AdBaseAdapter> request = mRequest;
                        Helper.runOnWorkThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a work thread after 60000 ms.
                                request.load(UPAdsSdk.getContext());
                            }
                        }, 60000);
                    }
                }
            };
        }
        return mBaseAdListener;
    }

    /**
     * Tells onVideoAdReward at most once per show.
     */
    private void giveReward() {
        if (mRewarded) {
            return;
        }
        mRewarded = true;
        if (mVideoAdListener != null) {
            mVideoAdListener.onVideoAdReward();
        }
    }

    /**
     * Null when the user earned the reward. A network whose adapter reports rewards decides
     * alone; for the others the ad must have been open for min_reward_time seconds.
     */
    private String getDontRewardReason() {
        // For a network in REWARD_CALLBACK_PLATFORMS, reaching this point means it sent no reward,
        // so there is always a reason. For other networks, with min_reward_time 15 the minimum is
        // 15000 ms: a close after 9000 ms returns a reason, and one after 20000 ms returns null,
        // which rewards. A null config makes the minimum 0, so any close rewards.
        String platform = mShowingAdapter != null ? mShowingAdapter.getType() : null;
        if (REWARD_CALLBACK_PLATFORMS.contains(platform)) {
            return platform + " did not report the reward";
        }
        long watchedMills = SystemClock.elapsedRealtime() - mOpenedMills;
        long minRewardMills = mConfig != null ? mConfig.getMinRewardTime() * 1000L : 0;
        if (watchedMills < minRewardMills) {
            return "closed after " + watchedMills + " ms, before min_reward_time " + minRewardMills + " ms";
        }
        return null;
    }

    /**
     * Reports the shown adapter with the pre-show request id; the rewarded value is added only
     * when it is not null.
     */
    private void trackShown(String key, String rewarded) {
        try {
            HashMap<String, String> params = affParams(mShowingAdapter);
            params.put("__ad_id", mPlacement);
            params.put("__req_id", mTempRequestId);
            if (rewarded != null) {
                params.put("__reward", rewarded);
            }
            TrackingHelper.build().setKey(key).addParams(params).log();
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("UPRewardVideoWrapper " + key + ": " + t.getMessage());
        }
    }

    /**
     * URL-encodes the network's raw JSON; callers catch the checked exception from the encoding.
     */
    private HashMap<String, String> affParams(AdBaseAdapter adapter) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        String affInfo = affInfo(adapter);
        if (affInfo != null) {
            params.put("__aff_info", URLEncoder.encode(affInfo, "UTF-8"));
        }
        return params;
    }

    private static String affInfo(AdBaseAdapter adapter) {
        // Null when there is no adapter or no ad info.
        return adapter != null && adapter.getAdInfo() != null ? adapter.getAdInfo().rawJson : null;
    }

    private static String requestId(AdBaseAdapter adapter) {
        return adapter != null ? adapter.getRequestId() : null;
    }

    /**
     * Joins what the strategy lists as ready, for example "a|||b"; an empty list gives "".
     */
    private String getReadyAffNames() {
        StringBuilder sb = new StringBuilder();
        for (Object name : mRequest.getReadyAffNames()) {
            if (sb.length() > 0) {
                sb.append("|||");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * The ad the game's plugin reports about: the one shown last, else the one ready.
     */
    private AdBaseAdapter reportedAdapter() {
        // Before the first show this is the last peeked adapter, which can be null.
        return mShowingAdapter != null ? mShowingAdapter : mVideoAdapter;
    }

    /**
     * 上报插件调用展示（将要展示或没有准备好）
     */
    public void reportPluginShow(String reason) {
        // Each plugin report forwards the plugin's reason with the placement, the network info and
        // the request id of reportedAdapter. Unlike the listener's reports, it does not check
        // EventReporter.isEnabled.
        AdEventReporter.reportPluginShow(mPlacement, affInfo(reportedAdapter()), reason, requestId(reportedAdapter()));
    }

    /**
     * 上报插件收到的视频展示事件
     */
    public void reportPluginShowDid(String reason) {
        AdEventReporter.reportDidShow(mPlacement, affInfo(reportedAdapter()), reason, requestId(reportedAdapter()));
    }

    /**
     * 上报插件收到的视频点击事件
     */
    public void reportRDRewardClick(String reason) {
        AdEventReporter.reportDidClick(mPlacement, affInfo(reportedAdapter()), reason, requestId(reportedAdapter()));
    }

    /**
     * 上报插件收到的视频关闭事件
     */
    public void reportRDRewardClose(String reason) {
        AdEventReporter.reportDidClose(mPlacement, affInfo(reportedAdapter()), reason, requestId(reportedAdapter()));
    }

    /**
     * 上报插件发放了奖励
     */
    public void reportRDRewardGiven(String reason) {
        AdEventReporter.reportDidReward(mPlacement, affInfo(reportedAdapter()), reason, requestId(reportedAdapter()));
    }

    /**
     * 上报插件收到的放弃奖励事件
     */
    public void reportRDRewardCancel(String reason) {
        AdEventReporter.reportDidCancel(mPlacement, affInfo(reportedAdapter()), reason, requestId(reportedAdapter()));
    }
}
