/*
 * Tracks ad adapters per key as they move between loading, loaded and cached maps, and answers
 * each load request from that state or by starting a new adapter load. Every request registers its
 * callback under the key built from its AdConfig2. Adapter results are then sent to all callbacks
 * listed for that key on the work thread, and a 60 s timeout covers loads that never answer.
 * Tracking events, plus ReportHelper entries when EventReporter is enabled, accompany each step.
 * Bidding results and shows drop keys from loading or loaded, and removeStaleAds prunes keys whose
 * config left the online configuration.
 */
package com.up.ads.manager.load;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.common.AdAdapterFactory;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.reward.BaseRewardAdapter;
import com.up.ads.core.DynamicKeyManager;
import com.up.ads.manager.config.AdConfigItem;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.reporter.EventReporter;
import com.up.ads.reporter.ReportHelper;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoadManager {

    /**
     * Process-wide instance, created on first use by getInstance.
     */
    private static LoadManager instance;
    /**
     * Adapters ready to show, keyed by AdConfig2.buildKey(); a show or removeStaleAds takes keys
     * out.
     */
    private Map<String, AdBaseAdapter> loadedAds;
    /**
     * Adapters with a load in flight; the timeout and loadAd both go by whether a key is present
     * here.
     */
    private Map<String, AdBaseAdapter> loadingAds;
    /**
     * Every adapter the factory created, kept by key so later loads reuse the same instance; the
     * success path looks the adapter up here, so it must be added before load starts.
     */
    private Map<String, AdBaseAdapter> cachedAds;
    /**
     * Latest AdConfig2 per key; listeners receive this value rather than the config of their own
     * call, so the last loadAd for a key decides what all its listeners get.
     */
    private Map<String, AdConfig2> adInfos;
    /**
     * Keys whose LOADNOK event was already logged; only membership matters, the stored value is
     * always an empty string.
     */
    private Map<String, String> errorReported;
    /**
     * Listeners per key; nothing in this class removes one, so a listener also hears later results
     * for its key.
     */
    private Map<String, CopyOnWriteArrayList<LoadCallback>> callbacks;
    /**
     * Pending timeout runnable per key, kept so a new load of the key can cancel the older timer.
     */
    private Map<String, Runnable> loadTimeouts;

    /**
     * Double-checked creation under the class lock; once the instance exists, calls return it
     * without locking.
     */
    public static LoadManager getInstance() {
        if (instance == null) {
            synchronized (LoadManager.class) {
                if (instance == null) {
                    instance = new LoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Concurrent maps because work-thread runnables read them while loadAd and the adapter
     * callbacks write them.
     */
    public LoadManager() {
        loadedAds = new ConcurrentHashMap<>();
        loadingAds = new ConcurrentHashMap<>();
        cachedAds = new ConcurrentHashMap<>();
        adInfos = new ConcurrentHashMap<>();
        errorReported = new ConcurrentHashMap<>();
        callbacks = new ConcurrentHashMap<>();
        loadTimeouts = new ConcurrentHashMap<>();
    }

    /**
     * Builds the tracking key from the ad type prefix and logContent, e.g. REWARDVIDEO with "LOAD"
     * gives "_NEW_RDA_LOAD".
     */
    private String getLogKey(AdConfigItem configItem, String logContent) {
        try {
            if (configItem.getAdType() == AdType.INTERSTITIAL) {
                return "_NEW_IL_" + logContent;
            } else if (configItem.getAdType() == AdType.REWARDVIDEO) {
                return "_NEW_RDA_" + logContent;
            } else if (configItem.getAdType() == AdType.EXIT) {
                return "_NEW_ETA_" + logContent;
            }
        } catch (Throwable throwable) {
            TrackingHelper.build().error("LoadManager getLogKey: " + throwable.getMessage());
        }
        // Reached for any other ad type or after an exception, so such events are logged under an
        // empty key.
        return "";
    }

    /**
     * Registers a listener for a key; contains uses equals, so the same callback added twice for
     * one key is kept once.
     */
    private void addCallback(String key, LoadCallback callback) {
        CopyOnWriteArrayList<LoadCallback> list = callbacks.get(key);
        // A missing or empty list is replaced by a fresh one, which is why the put below is
        // needed.
        if (list == null || list.isEmpty()) {
            list = new CopyOnWriteArrayList<>();
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
        callbacks.put(key, list);
    }

    /**
     * Fires once, 60 s after a load starts. It only acts if the key is still in loadingAds, so a
     * load that already reported success or failure (both remove the key) makes this a no-op. A
     * new load of the key cancels the timer of the load before, so it can't end the new one early.
     */
    private void scheduleLoadTimeout(final String key) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (loadingAds.containsKey(key)) {
                    loadingAds.remove(key);
                    CopyOnWriteArrayList<LoadCallback> list = callbacks.get(key);
                    if (list != null && !list.isEmpty()) {
                        // If the adapter reached loadedAds while its key was still in loadingAds,
                        // the timeout reports success instead of an error.
                        if (loadedAds.containsKey(key)) {
                            for (LoadCallback callback : list) {
                                callback.onLoaded(adInfos.get(key));
                            }
                        } else {
                            Logger.warn("LoadManager " + key + " removeLoading timeout");
                            for (LoadCallback callback : list) {
                                callback.onError(adInfos.get(key), "adapter load time out");
                            }
                        }
                    }
                }
            }
        };
        // put returns the timer of an earlier load of this key, which is cancelled before the new
        // one starts.
        Runnable previous = loadTimeouts.put(key, action);
        if (previous != null) {
            Helper.removeOnWorkThread(previous);
        }
        Helper.runOnWorkThread(action, 60000L);
    }

    /**
     * Returns null when the key has no loaded adapter.
     */
    public AdBaseAdapter getLoadedAdapter(String key) {
        return loadedAds.get(key);
    }

    /**
     * Checks in a fixed order: loaded, then loading, then cached, then a newly created adapter.
     * The first valid hit answers the caller at once, so only the last path starts a real load.
     * The callback is registered first so that an answer to an in-flight load also reaches this
     * caller. Calls run one at a time, so two calls for one key can't both start a load.
     */
    public synchronized void loadAd(final Context context, final AdConfigItem configItem, final AdConfig2 adConfig, LoadCallback callback) {
        try {

            // One key names the slot in every map; the callback is added before any early return
            // so it also hears the outcome of a load already running.
            final String key = adConfig.buildKey();
            addCallback(key, callback);
            // Overwrites the config stored for the key with this call's config.
            adInfos.put(key, adConfig);

            synchronized (loadedAds) {
                if (loadedAds.containsKey(key)) {
                    AdBaseAdapter adapter = loadedAds.get(key);
                    // An invalid loaded adapter is dropped and the lookup falls through to the
                    // loading and cached checks.
                    if (adapter != null && adapter.isValid()) {
                        if (adapter instanceof BaseRewardAdapter) {
                            ((BaseRewardAdapter) adapter).resetLoadTime();
                        }
                        Logger.warn("LoadManager " + key +": 此联盟在loaded队列中, return");
                        callback.onLoaded(adConfig);
                        if (EventReporter.isEnabled()) {
                            ReportHelper.success((configItem.getAdType() == AdType.REWARDVIDEO), configItem.getAdId(), adConfig.rawJson,
                                    key + " is exist in loaded adapter list, it is valid."
                                    , adapter.getRequestId());
                        }
                        return;
                    } else {
                        loadedAds.remove(key);
                    }
                }
            }

            synchronized (loadingAds) {
                // A loading adapter that is already valid is promoted to loaded and answered now;
                // otherwise the call returns without answering and the caller waits for the
                // in-flight result through its registered callback.
                if (loadingAds.containsKey(key)) {
                    AdBaseAdapter adapter = loadingAds.get(key);
                    if (adapter != null && adapter.isValid()) {
                        // The promoted adapter gets a new request id, which the success report
                        // below carries.
                        adapter.generateRequestId();
                        loadedAds.put(key, adapter);
                        loadingAds.remove(key);
                        if (adapter instanceof BaseRewardAdapter) {
                            ((BaseRewardAdapter) adapter).resetLoadTime();
                        }
                        Logger.warn("LoadManager " + key +": 此联盟已经加载成功, return");
                        callback.onLoaded(adConfig);
                        if (EventReporter.isEnabled()) {
                            ReportHelper.success((configItem.getAdType() == AdType.REWARDVIDEO), configItem.getAdId(), adConfig.rawJson,
                                    key + " is exist in loaded adapter list, it is valid."
                                    , adapter.getRequestId());
                        }
                        return;
                    }

                    // Still loading and not valid: no second load is started for this key.
                    Logger.warn("LoadManager " + key +": 此联盟在loading队列中, return");
                    if (EventReporter.isEnabled()) {
                        ReportHelper.info((configItem.getAdType() == AdType.REWARDVIDEO), configItem.getAdId(), adConfig.rawJson,
                                key + " is exist in loading adapter list, don't load again. mLoadingAds size:" + loadingAds.size()
                                , adapter.getRequestId());
                    }
                    return;
                }
            }

            AdBaseAdapter adapter = null;
            synchronized (cachedAds) {
                if (cachedAds.containsKey(key)) {
                    adapter = cachedAds.get(key);
                }
                // A valid cached adapter is moved to loaded and answered without calling load.
                if (adapter != null && adapter.isValid()) {
                    adapter.generateRequestId();
                    loadedAds.put(key, adapter);
                    loadingAds.remove(key);
                    callback.onLoaded(adConfig);
                    if (EventReporter.isEnabled()) {
                        ReportHelper.success((configItem.getAdType() == AdType.REWARDVIDEO), configItem.getAdId(), adConfig.rawJson,
                                key + " is exist in cached adapter list, so got it soon."
                                , adapter.getRequestId());
                    }
                    return;
                }
            }

            // adapter stays null only when the key has no cached entry; a cached but invalid
            // adapter skips creation and is loaded again below.
            if (adapter == null) {
                // The factory is picked by ad type and the adapter by affName, built with the SDK
                // context rather than the context argument.
                adapter = AdAdapterFactory.getFactory(configItem.getAdType()).createAdapter(UPAdsSdk.getContext(), adConfig.affName);
                if (adapter == null) {
                    Logger.errorWithCause("LoadManager AdapterFactory return null with: " + adConfig.affName, null);
                    // Only this caller is told about the failure; other listeners on the key get
                    // nothing, and no load or timeout starts.
                    callback.onError(adConfig, "adapter_factory_return_null");
                    if (EventReporter.isEnabled()) {
                        ReportHelper.error((configItem.getAdType() == AdType.REWARDVIDEO), configItem.getAdId(), adConfig.rawJson,
                                "adapter_factory_return_null, maybe context:" + UPAdsSdk.getContext()
                                , "");
                    }
                    return;
                }
                // Cached before load so the success path can find the adapter by key.
                cachedAds.put(adConfig.buildKey(), adapter);
            }
            // Set on every load, so a reused adapter loads with the current config.
            adapter.setAdInfo(adConfig);

            // The key enters loading and the timer starts before load; an answer from load, even a
            // synchronous one, then removes the key and turns the timer into a no-op.
            loadingAds.put(key, adapter);
            scheduleLoadTimeout(key);
            Logger.debug("LoadManager " + key +": load开始");
            try {
                HashMap<String, String> values = new HashMap<>();
                // The raw config is URL-encoded as UTF-8; any exception while building or sending
                // this event is swallowed so tracking can't stop the load.
                values.put("__aff_info", URLEncoder.encode(adConfig.rawJson, "UTF-8"));
                values.put("__ad_id", configItem.getAdId());
                String dynamicKey = DynamicKeyManager.getInstance().getDynamicKey(context.getApplicationContext());
                // The dynamic key is sent only when it is non-empty.
                if (!TextUtils.isEmpty(dynamicKey)) {
                    values.put("__dynamic_key", dynamicKey);
                }
                TrackingHelper.build().setKey(getLogKey(configItem, "LOAD")).addParams(values).log();
            } catch (Throwable throwable) { }
            if (EventReporter.isEnabled()) {
                ReportHelper.info((configItem.getAdType() == AdType.REWARDVIDEO), configItem.getAdId(), adConfig.rawJson,
                        "begin to load ad, the mLoadingAds size:" + loadingAds.size(), adapter.getRequestId());
            }
            // The callbacks below cast the reported key to String, so the adapter must report with
            // its String key.
            adapter.load(new LoadCallback() {
                @Override
                public void onLoaded(Object loadedKey) {
                    final String adKey = (String) loadedKey;
                    Logger.info("LoadManager LoadCallback: " + adKey + " onLoaded，加载成功");

                    // Removing the key from loading makes the pending timeout do nothing.
                    loadingAds.remove(adKey);

                    AdBaseAdapter adapter = cachedAds.get(adKey);
                    // Without a cached adapter the success is dropped: the key is not marked
                    // loaded and no listener is told.
                    if (adapter == null) {
                        Logger.warn("LoadManager LoadCallback: " + adKey + " from cache is null");
                        return;
                    }
                    adapter.generateRequestId();

                    adapter.setLoadTime(System.currentTimeMillis());
                    loadedAds.put(adKey, adapter);
                    // Clearing the flag lets the next failure of this key log LOADNOK again.
                    errorReported.remove(key);
                    try {
                        HashMap<String, String> values = new HashMap<>();
                        values.put("__aff_info", URLEncoder.encode(adConfig.rawJson, "UTF-8"));
                        values.put("__ad_id", configItem.getAdId());
                        values.put("__req_id", adapter.getRequestId());
                        // __load_time is sent only for reward video adapters.
                        if (configItem.getAdType() == AdType.REWARDVIDEO && adapter instanceof BaseRewardAdapter) {
                            long loadCostTimeMills = ((BaseRewardAdapter) adapter).getLoadTime();
                            Logger.debug("LoadCallback: " + key + " loadCostTimeMills is " + loadCostTimeMills);
                            values.put("__load_time", loadCostTimeMills + "");
                        }
                        TrackingHelper.build().setKey(getLogKey(configItem, "LOADOK")).addParams(values).log();
                    } catch (Throwable throwable) { }
                    if (EventReporter.isEnabled()) {
                        ReportHelper.success((configItem.getAdType() == AdType.REWARDVIDEO), configItem.getAdId(), adConfig.rawJson,
                                "load success, callback.onLoaded() will runOnWorkThread after 150 ms."
                                , adapter.getRequestId());
                    }
                    // Notify the registered callbacks after a short delay on the work thread.
                    Helper.runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The list is read when the runnable runs, so listeners added
                                // during the 150 ms delay are also told.
                                CopyOnWriteArrayList<LoadCallback> list = callbacks.get(adKey);
                                if (list != null && !list.isEmpty()) {
                                    for (LoadCallback cb : list) {
                                        cb.onLoaded(adInfos.get(adKey));
                                    }
                                }
                            } catch (Throwable throwable) {
                                if (EventReporter.isEnabled()) {
                                    ReportHelper.error((configItem.getAdType() == AdType.REWARDVIDEO), configItem.getAdId(), adConfig.rawJson,
                                            "after load success, callback.onLoaded() runOnWorkThread exception:" + throwable
                                            , null);
                                }
                                Logger.error(throwable.getMessage());
                                TrackingHelper.build().error("LoadManager loadAd onLoaded: " + throwable.getMessage());
                            }
                        }
                    }, 150L);
                }

                @Override
                public void onBidded(Object biddedKey, final double price) {
                    final String adKey = (String) biddedKey;
                    // Bid prices go to listeners at once on the work thread pool; loading state is
                    // left as is and any listener exception is ignored.
                    Helper.runInWorkThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CopyOnWriteArrayList<LoadCallback> list = callbacks.get(adKey);
                                if (list != null && !list.isEmpty()) {
                                    for (LoadCallback cb : list) {
                                        cb.onBidded(adInfos.get(adKey), price);
                                    }
                                }
                            } catch (Throwable throwable) {

                            }
                        }
                    });
                }

                @Override
                public void onError(Object failedKey, final String errorMessage) {
                    final String adKey = (String) failedKey;
                    Logger.warn("LoadManager LoadCallback: " + key + " onError，加载失败" + "\n失败信息: " + errorMessage);
                    // The key stays in cachedAds, so the next loadAd reuses this adapter and, if
                    // it is not valid, loads it again.
                    loadingAds.remove(adKey);

                    try {
                        // LOADNOK is logged once per key until a success clears the flag; later
                        // failures still reach ReportHelper and the listeners.
                        if (!errorReported.containsKey(key)) {
                            HashMap<String, String> values = new HashMap<>();
                            values.put("__aff_info", URLEncoder.encode(adConfig.rawJson, "UTF-8"));
                            values.put("__ad_id", configItem.getAdId());
                            TrackingHelper.build().setKey(getLogKey(configItem, "LOADNOK")).addParams(values).log();
                        }
                        errorReported.put(key, "");
                    } catch (Throwable throwable) { }
                    if (EventReporter.isEnabled()) {
                        ReportHelper.error((configItem.getAdType() == AdType.REWARDVIDEO), configItem.getAdId(), adConfig.rawJson,
                                "load fail, message: " + errorMessage + ", callback.onError() will runOnWorkThread after 150 ms."
                                , null);
                    }
                    // Failure listeners are told after 250 ms on the work thread, reading the list
                    // and config when the runnable runs.
                    Helper.runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CopyOnWriteArrayList<LoadCallback> list = callbacks.get(adKey);
                                if (list != null && !list.isEmpty()) {
                                    for (LoadCallback cb : list) {
                                        cb.onError(adInfos.get(adKey), errorMessage);
                                    }
                                }
                            } catch (Throwable throwable) {
                                if (EventReporter.isEnabled()) {
                                    ReportHelper.error((configItem.getAdType() == AdType.REWARDVIDEO), configItem.getAdId(), adConfig.rawJson,
                                            "after load fail, callback.onError() runOnWorkThread exception:" + throwable
                                            , null);
                                }
                                Logger.error(throwable.getMessage());
                                TrackingHelper.build().error("LoadManager loadAd onError: " + throwable.getMessage());
                            }
                        }
                    }, 250L);
                }
            });
        } catch (Throwable throwable) {
            // Any exception in loadAd is reported and logged, not rethrown; the callback may then
            // hear nothing from this call.
            if (EventReporter.isEnabled()) {
                ReportHelper.error((configItem.getAdType() == AdType.REWARDVIDEO), configItem.getAdId(), adConfig.rawJson,
                        "putAdToLoad() has an exception:" + throwable
                        , null);
            }
            Logger.warn("LoadManager loadAd catched: " + throwable.getMessage());
        }
    }

    /**
     * Sets the check flag on the cached adapter from the bid result; a losing bid also drops the
     * key from loading, so its timer does nothing and the next loadAd for the key goes past the
     * loading check.
     */
    public void doAfterBiddingComplete(String adKey, boolean isHighestPrice) {
        Logger.info("LoadManager " + adKey + " doAfterBiddingComplete with " + isHighestPrice);
        AdBaseAdapter adapter = cachedAds.get(adKey);
        if (adapter != null) {
            adapter.setCheckFlag(isHighestPrice);
        }
        if (!isHighestPrice) {
            loadingAds.remove(adKey);
        }
    }

    /**
     * Returns the live map, so changes made by the caller alter this manager's state.
     */
    public Map<String, AdBaseAdapter> getLoadedAdapters() {
        return loadedAds;
    }

    /**
     * A shown adapter leaves the loaded list; it stays in cachedAds, so the next loadAd reuses it
     * if valid or loads it again.
     */
    public void onAdapterShowed(String adKey) {
        removeLoadedAdapter(adKey);
    }

    /**
     * Removes a valid adapter from loaded; for an absent key the remove does nothing.
     */
    public void removeLoadedAdapter(String adKey) {
        AdBaseAdapter adapter = loadedAds.get(adKey);
        // An adapter that is present but no longer valid is kept in the loaded list.
        if (adapter != null && !adapter.isValid()) {
            return;
        }
        loadedAds.remove(adKey);
    }

    /**
     * Keys whose AdConfig2 was in the cached config but not in the pending config are removed from
     * loading and loaded. Matching depends on AdConfig2.equals. Entries in cachedAds, callbacks and
     * adInfos are kept.
     */
    public void removeStaleAds() {
        ArrayList<AdConfig2> previousList = OnlineConfig.getInstance().getAffCache();
        Logger.debug("LoadManager previousList.size is " + previousList.size());
        ArrayList<AdConfig2> currentList = OnlineConfig.getInstance().getPendingAffs();
        Logger.debug("LoadManager currentList.size is " + currentList.size());

        // After removeAll, previousList holds only configs missing from the pending list.
        previousList.removeAll(currentList);
        Logger.debug("LoadManager affinfo remove count is " + previousList.size());
        for (AdConfig2 affInfo : previousList) {
            // The emptiness checks only skip removals that would find nothing.
            if (loadingAds != null && !loadingAds.isEmpty()) {
                loadingAds.remove(affInfo.buildKey());
            }
            if (loadedAds != null && !loadedAds.isEmpty()) {
                loadedAds.remove(affInfo.buildKey());
            }
        }
    }
}
