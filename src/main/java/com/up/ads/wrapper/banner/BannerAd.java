package com.up.ads.wrapper.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerAdapterFactory;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.banner.platforms.BannerAdapter;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.BannerConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The banner of one placement: it finds the placement's banner or rectangle position (waiting for
 * the config when it isn't there yet), loads the position's affs in order through the banner
 * adapters, and keeps the view of the first one that loads in a container. Its state lives on the
 * main thread; the calls may come from any thread.
 */
public class BannerAd {

    /**
     * Told once when the banner and rectangle positions of a config have been parsed.
     */
    public interface BannerConfigLoadListener {
        void onConfigLoaded();
    }

    // An adapter that hasn't answered by then counts as failed, as BannerAdapter.isLoading stops
    // counting a request after 60 s: the adapters answer nothing for a config they reject.
    private static final long LOAD_TIMEOUT_MILLS = 60 * 1000L;

    private final WeakReference<Context> mContext;
    private final String mPlaceId;
    /**
     * Volatile: it is set from any thread and read on the main thread.
     */
    private volatile UPBannerAdListener mListener;

    private BannerConfig mConfig;
    private List<AdConfig2> mAffs;
    /**
     * Affs loaded at once in a round; all of them when init_number is negative.
     */
    private int mParallelCount;
    /**
     * Index into mAffs of the next aff to try; reset to 0 at each round.
     */
    private int mNextAff;
    /**
     * Never reset, so reload_times limits the retries over the banner's whole life.
     */
    private int mReloads;
    /**
     * Adapters asked to load that haven't answered yet. An adapter missing from this list marks a
     * late answer, which is ignored.
     */
    private final List<BannerAdapter> mLoading = new ArrayList<>();
    /**
     * Once set, any other aff that loads is destroyed and failures start nothing new.
     */
    private BannerAdapter mShown;
    /**
     * Volatile, as getView reads it from any thread.
     */
    private volatile FrameLayout mContainer;
    /**
     * Volatile: setHidden sets it on the caller's thread, and loaded reads it on the main thread.
     */
    private volatile boolean mHidden;
    /**
     * Set by destroy right away, so getView returns null before the cleanup has run.
     */
    private volatile boolean mDestroyed;

    /**
     * A single instance, so destroy can remove a pending start.
     */
    private final Runnable mStartTask = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    /**
     * A single instance, so destroy can cancel a delayed reload.
     */
    private final Runnable mRoundTask = new Runnable() {
        @Override
        public void run() {
            startRound();
        }
    };

    BannerAd(Context context, String placeId) {
        // Held weakly; once it is collected, loadNext starts nothing.
        mContext = new WeakReference<>(context);
        mPlaceId = placeId;
        // Posted, so that the caller sets its listener before anything can answer.
        Helper.runOnMainThread(mStartTask);
    }

    void setListener(UPBannerAdListener listener) {
        mListener = listener;
    }

    View getView() {
        return mDestroyed ? null : mContainer;
    }

    boolean isHidden() {
        return mHidden;
    }

    void setHidden(final boolean hidden) {
        // Repeating the current state does nothing, so onDisplayed isn't told twice.
        if (mHidden == hidden) return;
        mHidden = hidden;
        onMain(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mContainer == null) return;
                mContainer.setVisibility(hidden ? View.GONE : View.VISIBLE);
                // Showing again reports a display only when an ad is already in place.
                if (!hidden && mShown != null) displayed();
            }
        });
    }

    void destroy() {
        // Flagged before the post, so tasks already queued see it and stop.
        mDestroyed = true;
        onMain(new Runnable() {
            @Override
            public void run() {
                Helper.removeOnMainThread(mStartTask);
                Helper.removeOnMainThread(mRoundTask);
                for (BannerAdapter adapter : mLoading) {
                    adapter.destroy();
                }
                // Emptied, so the remaining timeouts and late answers find no listed adapter and
                // do nothing.
                mLoading.clear();
                if (mShown != null) {
                    mShown.destroy();
                    mShown = null;
                }
                if (mContainer != null) {
                    mContainer.removeAllViews();
                    ViewParent parent = mContainer.getParent();
                    if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(mContainer);
                    mContainer = null;
                }
                mListener = null;
                Logger.info("banner广告位" + mPlaceId + "已销毁");
            }
        });
    }

    private static void onMain(Runnable r) {
        // On the main thread the work runs at once, in order with the state changes around it.
        if (Helper.isUIThread()) {
            r.run();
        } else {
            Helper.runOnMainThread(r);
        }
    }

    private BannerConfig findConfig() {
        // With useLocalDefault, every placement reads the "local_default" positions.
        String name = OnlineConfig.useLocalDefault ? "local_default" : mPlaceId;
        BannerConfig config = OnlineConfig.getInstance().getBannerConfig(AdType.BANNER + "_" + name);
        // The rectangle position is tried only when there is no banner position of that name.
        if (config == null) {
            config = OnlineConfig.getInstance().getBannerConfig(AdType.RECTANGLE + "_" + name);
        }
        return config;
    }

    private void start() {
        if (mDestroyed) return;
        mConfig = findConfig();
        if (mConfig == null) {
            // Banner and rectangle positions are parsed one after the other and the listeners are
            // told after each, so a miss registers again and waits for the next parse.
            Logger.info("banner广告位" + mPlaceId + "还没有有效配置，等待配置加载");
            OnlineConfig.getInstance().addBannerConfigLoadListener(new BannerConfigLoadListener() {
                @Override
                public void onConfigLoaded() {
                    onMain(mStartTask);
                }
            });
            return;
        }
        // A copy taken now; later changes to the config's list don't reach the rounds.
        mAffs = new ArrayList<>(mConfig.getAffInfoList());
        // init_number: how many affs load at once; below 0 all of them, 0 none.
        mParallelCount = mConfig.getParallelCount() < 0 ? mAffs.size() : mConfig.getParallelCount();
        Logger.info("banner广告位" + mPlaceId + "(" + mConfig.getAdType() + ") 联盟数: " + mAffs.size()
                + ", init_number: " + mParallelCount + ", reload_times: " + mConfig.getReloadTimes());
        // Nothing is loaded and no reload is ever scheduled.
        if (mParallelCount == 0) {
            Logger.warn("banner广告位" + mPlaceId + ": init_number为0，不加载");
            return;
        }
        startRound();
    }

    private void startRound() {
        if (mDestroyed) return;
        mNextAff = 0;
        // With init_number 2 and 5 affs, affs 0 and 1 start here, and each failure starts the
        // next. A count above the aff count stops when none is left.
        for (int i = 0; i < mParallelCount; i++) {
            if (!loadNext()) break;
        }
        // No aff had an adapter, or the context is gone, so the round fails at once.
        if (mLoading.isEmpty()) roundFailed();
    }

    /**
     * Starts the next aff of the round that has an adapter here; false when none is left.
     */
    private boolean loadNext() {
        Context context = mContext.get();
        // A collected context ends the round without starting anything.
        while (context != null && mNextAff < mAffs.size()) {
            AdConfig2 aff = mAffs.get(mNextAff++);
            BannerAdapter adapter = BannerAdapterFactory.createAdapter(context, aff.affName);
            // A skipped aff doesn't count toward the parallel limit.
            if (adapter == null) {
                Logger.warn("banner广告位" + mPlaceId + ": 联盟" + aff.affName + "不可用，跳过");
                continue;
            }
            load(adapter, aff);
            return true;
        }
        return false;
    }

    private void load(final BannerAdapter adapter, AdConfig2 aff) {
        adapter.setAffInfo(aff);
        adapter.setAdType(mConfig.getAdType());
        adapter.setListener(new BannerListener() {
            @Override
            public void onClicked() {
                // Posted to the main thread; clicked ignores adapters other than the shown one.
                Helper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        clicked(adapter);
                    }
                });
            }
        });
        // Listed before loadAd, so an answer given inside it finds the adapter.
        mLoading.add(adapter);
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                failed(adapter, "no answer in " + LOAD_TIMEOUT_MILLS + "ms");
            }
        };
        // When this fires, failed removes the adapter, and a later answer finds it unlisted.
        Helper.runOnMainThread(timeout, LOAD_TIMEOUT_MILLS);
        Logger.info("banner广告位" + mPlaceId + ": 开始加载联盟" + adapter.getPlatformName());
        // The answers are posted, so one given inside loadAd doesn't run into the round's start.
        adapter.loadAd(new BannerLoadCallback() {
            @Override
            public void onLoaded() {
                Helper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancels the timeout; if it has already fired, loaded finds the adapter
                        // unlisted.
                        Helper.removeOnMainThread(timeout);
                        loaded(adapter);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                Helper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Helper.removeOnMainThread(timeout);
                        failed(adapter, message);
                    }
                });
            }
        });
    }

    private void loaded(BannerAdapter adapter) {
        // An adapter no longer listed answered after its timeout or after destroy.
        if (!mLoading.contains(adapter)) return;
        View view = adapter.getView();
        if (view == null) {
            // A load without a view counts as a failure, so the next aff takes its place.
            failed(adapter, "loaded without a view");
            return;
        }
        // Removed only once a view exists, so the failed call above still finds it listed.
        mLoading.remove(adapter);
        if (mShown != null || mDestroyed) {
            // Another aff of the round was first.
            adapter.destroy();
            return;
        }
        Logger.info("banner广告位" + mPlaceId + ": 联盟" + adapter.getPlatformName() + "加载成功");
        mShown = adapter;
        if (mContainer == null) {
            Context context = mContext.get();
            // Falls back to the SDK's context when the weakly held one is gone.
            mContainer = new FrameLayout(context != null ? context : UPAdsSdk.getContext());
        }
        mContainer.removeAllViews();
        ViewParent parent = view.getParent();
        // addView throws for a view that still has a parent.
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The adapter's own layout params are kept; without any, the ad takes its own size,
        // centred horizontally.
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        }
        mContainer.addView(view, params);
        // Follows any setHidden made while loading.
        mContainer.setVisibility(mHidden ? View.GONE : View.VISIBLE);
        if (!mHidden) displayed();
    }

    private void failed(BannerAdapter adapter, String message) {
        // remove returns false for a second answer or for an answer after a timeout, so each
        // adapter fails at most once.
        if (!mLoading.remove(adapter)) return;
        Logger.warn("banner广告位" + mPlaceId + ": 联盟" + adapter.getPlatformName() + "加载失败: " + message);
        adapter.destroy();
        if (mShown != null || mDestroyed) return;
        // The next aff in order takes the failed one's place.
        if (loadNext() || !mLoading.isEmpty()) return;
        roundFailed();
    }

    /**
     * Every aff of the round failed: reload_times rounds more are tried, each after the wait the
     * config's retry_times gives.
     */
    private void roundFailed() {
        // With reload_times 2, at most three rounds are tried in all.
        if (mReloads < mConfig.getReloadTimes()) {
            // Read before the increment, so the first reload waits getRetryDelay(0).
            long delay = SettingsManager.getInstance().getRetryDelay(mReloads);
            mReloads++;
            Logger.info("banner广告位" + mPlaceId + ": 所有联盟都加载失败，" + delay + "ms后第" + mReloads + "次重新加载");
            Helper.runOnMainThread(mRoundTask, delay);
        } else {
            Logger.warn("banner广告位" + mPlaceId + ": 所有联盟都加载失败");
        }
    }

    private void displayed() {
        Logger.info("banner广告位" + mPlaceId + ": 展示联盟" + mShown.getPlatformName());
        // Read once, as destroy may clear it meanwhile.
        UPBannerAdListener listener = mListener;
        if (listener != null) listener.onDisplayed();
    }

    private void clicked(BannerAdapter adapter) {
        // Clicks on an adapter that lost the race, or after destroy, are not reported.
        if (adapter != mShown || mDestroyed) return;
        Logger.info("banner广告位" + mPlaceId + ": 点击联盟" + adapter.getPlatformName());
        UPBannerAdListener listener = mListener;
        if (listener != null) listener.onClicked();
    }
}
