/*
 * Keeps one exit ad for the app and shows it on request. isReady() finds a valid ExitAdapter
 * through the request strategy built from the exit config and remembers it. show() reuses that
 * adapter while it is still ready, otherwise looks again. It then hands the adapter the shared
 * InnerExitCallback, shows it, records the show for the trigger limits and lets the strategy run
 * its after-show step. The screen's close event loads the next exit ad, and the other screen
 * events go to the app's UPExitAdListener. Both public methods catch every Throwable, log it and
 * report it, so callers never see an exception.
 */
package com.up.ads;

import android.app.Activity;

import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.exit.adapters.ExitAdapter;
import com.up.ads.adapter.exit.inner.InnerExitCallback;
import com.up.ads.manager.config.ExitConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.manager.trigger.TriggerHelper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.wrapper.exit.UPExitAdListener;

import java.lang.ref.WeakReference;

/**
 * The exit ad, shown when the player leaves: the app asks isReady() on back and calls show(). There
 * is one exit position, so one instance serves every caller.
 */
public class UPExitAd {
    private static UPExitAd instance;

    private WeakReference<Activity> mActivity;
    /**
     * Volatile, as the callbacks read it without taking the instance lock.
     */
    private volatile UPExitAdListener mListener;
    /**
     * Adapter found by the last isReady(); show() clears it before showing, so a found ad is
     * handed out once and the next show needs a fresh check or peek.
     */
    private ExitAdapter mExitAdapter;

    private final InnerExitCallback mCallback = new InnerExitCallback() {
        // The load results go to the LoadManager's callback, not here.
        @Override
        public void onLoaded() {
        }

        @Override
        public void onError(int code) {
        }

        @Override
        public void onDisplayed() {
            Logger.info("UPExitAd onDisplayed");
            if (mListener != null) mListener.onDisplayed();
        }

        @Override
        public void onClosed() {
            Logger.info("UPExitAd onClosed");
            // The player may stay and press back again: the next exit ad is made ready now.
            ExitConfig config = getConfig();
            if (config != null) RequestStrategyFactory.create(config).load(UPAdsSdk.getContext());
        }

        @Override
        public void onClicked() {
            Logger.info("UPExitAd onClicked");
            if (mListener != null) mListener.onClicked();
        }

        @Override
        public void onClickMore() {
            Logger.info("UPExitAd onClickedMore");
            if (mListener != null) mListener.onClickedMore();
        }

        @Override
        public void onExit() {
            Logger.info("UPExitAd onExit");
            if (mListener != null) mListener.onExit();
        }

        @Override
        public void onCancel() {
            Logger.info("UPExitAd onCancel");
            if (mListener != null) mListener.onCancel();
        }
    };

    /**
     * Each call replaces the held Activity with the one given, so a peek uses the latest caller's
     * Activity; the reference is weak, so once that Activity is collected peek() returns null.
     */
    public static UPExitAd getInstance(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        synchronized (UPExitAd.class) {
            if (instance == null) {
                instance = new UPExitAd();
            }
            instance.mActivity = new WeakReference<>(activity);
            return instance;
        }
    }

    private static ExitConfig getConfig() {
        // With useLocalDefault the key becomes EXIT_local_default, otherwise EXIT_exit_ads.
        String name = OnlineConfig.useLocalDefault ? "local_default" : "exit_ads";
        return OnlineConfig.getInstance().getExitConfig(AdType.EXIT + "_" + name);
    }

    public void setUpExitAdListener(UPExitAdListener listener) {
        mListener = listener;
    }

    /**
     * Ready when an exit adapter of the position has an ad and the position's show limits allow it;
     * a check that finds none starts a load.
     */
    public synchronized boolean isReady() {
        try {
            mExitAdapter = peek();
            boolean res = mExitAdapter != null && TriggerHelper.canShow(getConfig());
            Logger.debug("退出广告 isReady return " + res);
            return res;
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("UPExitAd isReady: " + t.getMessage());
            return false;
        }
    }

    private ExitAdapter peek() {
        ExitConfig config = getConfig();
        Activity activity = mActivity.get();
        if (config == null) {
            Logger.alert("退出广告没有查询到有效配置，请稍后重试");
            return null;
        }
        if (activity == null) {
            return null;
        }
        AdBaseAdapter adapter = RequestStrategyFactory.create(config).peek(activity, null, true);
        // The strategy's result must be an exit adapter that still reports itself valid; any other
        // type or an invalid one counts as no ad.
        if (adapter instanceof ExitAdapter && adapter.isValid()) {
            return (ExitAdapter) adapter;
        }
        return null;
    }

    public synchronized void show() {
        try {
            ExitAdapter adapter = mExitAdapter;
            // The remembered adapter may have lost its ad since isReady(), so a fresh peek
            // replaces it.
            if (adapter == null || !adapter.isReady()) {
                adapter = peek();
            }
            if (adapter == null) {
                Logger.notice("退出广告没有达到显示条件");
                return;
            }
            mExitAdapter = null;
            ExitConfig config = getConfig();
            Logger.info("UPExitAd 退出广告展示, 联盟：" + adapter.getType());
            // The request id is read before show() and passed with the same adapter to
            // doAfterAdapterShowed.
            String requestId = adapter.getRequestId();
            adapter.setListener(mCallback);
            adapter.show();
            // Recorded right after show() so the next TriggerHelper.canShow in isReady() counts
            // this show.
            TriggerHelper.recordShow(config);
            RequestStrategy<AdBaseAdapter> request = RequestStrategyFactory.create(config);
            request.doAfterAdapterShowed(adapter, requestId);
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("UPExitAd show: " + t.getMessage());
        }
    }
}
