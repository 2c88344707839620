/*
 * Loads one ad placement's network entries (AdConfig2) through LoadManager and picks which loaded
 * adapter to show. setConfigItem splits the entries into a loading list, capped by the parallel
 * count, and a waiting list. Each fill loads the loading list, and an entry's first failure moves
 * one waiting entry into loading. Failures are retried with growing delays, and loads can trigger
 * server bidding or call-auction ranking whose results feed peek. peek then tries four tiers in
 * turn: bidding order, auction order, entries named by the placement, then config order.
 * configItem must be set before load, preload or peek, because most paths dereference it without a
 * null check; the static pendingLoads counter is shared by all instances.
 */
package com.up.ads.manager.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.CallAuctionListener;
import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.config.AdConfigItem;
import com.up.ads.manager.config.BootConfigItem;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.request.AdRequestSender;
import com.up.ads.request.callback.Callback;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;
import com.up.channel.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同时请求联盟广告策略，同时配置并列
 */
public class ParallelRequestStrategy implements RequestStrategy {

    /**
     * Shared by every instance; its loaded-adapter map is keyed by aff token, which is how each
     * lookup below finds an entry's adapter.
     */
    private static LoadManager loadManager = LoadManager.getInstance();

    // 某一联盟广告加载重试次数,Entry<AffToken,RetryCount>
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<String, Integer>();

    // 联盟列表
    private ArrayList<AdConfig2> affInfoList = new ArrayList<AdConfig2>();
    // 正在并行加载队列
    private ArrayList<AdConfig2> loadingList = new ArrayList<AdConfig2>();
    // 等待并行加载队列，超过配置的并行加载数后多配置的就加入该队列中，当有一个加载失败时就会从中取出一个加入加载队列中
    private ArrayList<AdConfig2> waitingList = new ArrayList<AdConfig2>();
    // 根据bidding列表排序后的结果
    private ArrayList<String> biddingIds = new ArrayList<String>();

    // callAuction成功的请求ID
    private ArrayList<String> requestIds = new ArrayList<String>();

    // 回调处理
    private LoadCallback loadCallback;
    /**
     * Created once, on the first loaded adapter that qualifies for call auction, then registered
     * on every later such adapter.
     */
    private CallAuctionListener auctionListener;
    /**
     * A single reused Runnable, so removeOnWorkThread can cancel a fill that is already scheduled
     * before a new one is posted; this keeps only one fill pending per call path.
     */
    private Runnable fillTask;
    /**
     * Null until setConfigItem runs; fillUp, peek, preload and the callbacks dereference it
     * directly.
     */
    private AdConfigItem configItem;
    /**
     * Negative puts every entry in the loading list, zero loads nothing, and a positive value caps
     * the loading list; waiting entries are promoted only when it is positive.
     */
    private int parallelCount;
    /**
     * Written on the load pool thread and read in fillUp on the caller's thread, hence volatile;
     * it drives the 60-second rewarded-video throttle.
     */
    private volatile long lastFillTime;
    /**
     * Request ids in the order the call-auction server ranked them; peek's second tier walks them
     * front to back.
     */
    private ArrayList<String> serverRequestIds = new ArrayList<String>();
    /**
     * Static, so loads from all placements add up in one count; it goes up per staggered load and
     * per retry, down per load result, and lengthens the stagger sleep in fillUp.
     */
    private static int pendingLoads;


    /**
     * The callback keeps the application context from UPAdsSdk for later retries and promotions,
     * so UPAdsSdk must be initialised before any strategy is built.
     */
    public ParallelRequestStrategy() {
        if (loadCallback == null) {
            initLoadCallback(UPAdsSdk.getContext().getApplicationContext());
        }
        if (fillTask == null) {
            initFillTask();
        }
    }

    /**
     * True only for a BootConfigItem whose type is "boot"; such configs skip both the load stagger
     * in fillUp and the random offset in preload.
     */
    private boolean isBootConfig() {
        return configItem != null && configItem instanceof BootConfigItem && ((BootConfigItem) configItem).getType().equals("boot");
    }

    /**
     * Returns early, loading nothing, when context is null, the network is down, the config is
     * wifi-only and the network type is not "wifi", or a rewarded-video fill ran within the last
     * 60 seconds. Only the loading list is loaded here; waiting entries start only through
     * promotion in notifyError.
     */
    private void fillUp(Context context) {
        Logger.info(configItem.getName() + ": fillup is called");
        if (context == null) {
            Logger.warn(configItem.getName() + ": fillup context is null");
            return;
        }
        try {
            if (!Util.isNetworkAvailable(context)) {
                Logger.warn(configItem.getName() + ": fillup network invalid, return");
                return;
            }
            final String netWorkType = DeviceInfoHelper.getNetWorkType(UPAdsSdk.getContext());
            Logger.info(configItem.getName() + ": only_wifi：" + configItem.isOnlyWifi() + "，netType: " + netWorkType);
            if (configItem.isOnlyWifi() && !netWorkType.equals("wifi")) {
                Logger.warn(configItem.getName() + ": not wifi, return");
                return;
            }

            // 限制激励视频广告加载频率
            if (configItem.getAdType().equals(AdType.REWARDVIDEO)
                    && System.currentTimeMillis() - lastFillTime <= 60000L) {
                Logger.warn(configItem.getName() + ": fillup too frequently, return");
                return;
            }

            // Runs on the load pool so the stagger sleeps below never block the work thread that
            // ran the fill task.
            Helper.runInLoadThreadPool(new Runnable() {
                @Override
                public void run() {
                    // A copy, because notifyError may append promoted entries to loadingList from
                    // another thread while this loop runs.
                    ArrayList<AdConfig2> tempList = new ArrayList<AdConfig2>(loadingList);
                    if (!tempList.isEmpty()) {
                        Logger.info(configItem.getName() + ": 开始请求联盟广告，位于加载队列中的联盟数: " + tempList.size());
                        // Set only when there is something to load, so an empty fill does not
                        // start the 60-second rewarded-video window.
                        lastFillTime = System.currentTimeMillis();
                        int index = 0;
                        for (AdConfig2 affInfo : tempList) {
                            ParallelRequestStrategy.this.loadAffInfo(context, affInfo);
                            // Loads are spaced out only when the online optimize flag is on and
                            // the config is not a boot config; otherwise every entry is requested
                            // back to back.
                            if (OnlineConfig.getInstance().optimize && !isBootConfig()) {
                                try {
                                    ParallelRequestStrategy.pendingLoads++;
                                    // 按顺序和待完成的加载数错开请求间隔
                                    long sleepMillis = index * 100 + 600;
                                    int pending = ParallelRequestStrategy.pendingLoads;
                                    if (pending > 10) {
                                        float extraSeconds = (pending - 10) / 5.0F + 0.2f;
                                        sleepMillis += (int) (extraSeconds * 1000.0F);
                                    }
                                    index++;
                                    Logger.info("xxxx ===: M " + pending + ", T[" + index + "]=" + sleepMillis);
                                    // An interrupted or failed sleep is swallowed and the loop
                                    // goes on with the next entry.
                                    Thread.sleep(sleepMillis);
                                } catch (Throwable e) {
                                }
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // Catches only failures in the checks and the submission; anything thrown inside the
            // pool task is not seen here.
            Logger.error(e.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy fillup: " + e.getMessage());
        }
    }

    /**
     * Failure of an adapter's auction is only logged; success hands the adapter and its request id
     * to onCallAuctionSuccess.
     */
    private void startCallAuction(final Context context, AdBaseAdapter adapter) {
        if (auctionListener == null) {
            auctionListener = new CallAuctionListener() {
                @Override
                public void onFail(String requestId, AdBaseAdapter auctionAdapter) {
                    Logger.warn(configItem.getName() + " callAuction fail: platform: " + auctionAdapter.getType() + " requestId: " + requestId);
                }

                @Override
                public void onSuccess(String requestId, AdBaseAdapter auctionAdapter) {
                    onCallAuctionSuccess(context, auctionAdapter, requestId);
                }
            };
        }
        adapter.addAuctionListener(auctionListener);
    }

    /**
     * Runs after the configured call-auction delay. Each request id is handled once; it joins
     * requestIds, then the request ids of all loaded adapters in the config that have also
     * succeeded are gathered. Two or more go to the server for ranking; a lone id is appended
     * straight to serverRequestIds.
     */
    private void onCallAuctionSuccess(final Context context, final AdBaseAdapter adapter, final String requestId) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info(configItem.getName() + " callAuction success: platform: " + adapter.getType() + " requestId: " + requestId);
                    if (!requestIds.contains(requestId)) {
                        requestIds.add(requestId);
                        ArrayList<String> tempAuctionList = new ArrayList<>();
                        ArrayList<AdConfig2> affList = configItem.getAffInfoList();
                        for (AdConfig2 affInfo : affList) {
                            AdBaseAdapter auctionAdapter = loadManager.getLoadedAdapter(affInfo.getAffToken());
                            if (auctionAdapter != null) {
                                // Only adapters whose own auction already succeeded take part, so
                                // an adapter still waiting for its result is left out of this
                                // round.
                                if (requestIds.contains(auctionAdapter.getRequestId())) {
                                    tempAuctionList.add(auctionAdapter.getRequestId());
                                }
                            }
                        }
                        // With adapters A and B both succeeded the server gets [A, B]; with only
                        // A, no request is sent and A alone is recorded.
                        if (tempAuctionList.size() > 1) {
                            AdRequestSender.callAuction(context, tempAuctionList, new Callback() {
                                @Override
                                public void onSuccess(Object responseObject) {
                                    String response = (String) responseObject;
                                    handleAuctionResponse(response);
                                }

                                @Override
                                public void onFailed(Exception e) {
                                    Logger.info(configItem.getName() + ": HttpRequest.callAuction on failed ");
                                }

                                private void handleAuctionResponse(String response) {
                                    Logger.info(configItem.getName() + ": HttpRequest.callAuction on success ");
                                    try {
                                        if (!TextUtils.isEmpty(response)) {
                                            JSONObject body = new JSONObject(response);
                                            // The response must be an object whose "d" array lists
                                            // request ids in rank order; a missing "d" throws, is
                                            // swallowed, and leaves the previous ranking in place.
                                            JSONArray reqIdArr = body.getJSONArray("d");
                                            if (reqIdArr != null && reqIdArr.length() != 0) {
                                                // The ranking is replaced wholesale rather than
                                                // merged; an empty "d" clears it, so peek falls
                                                // through to its later tiers.
                                                serverRequestIds.clear();
                                                for (int i = 0; i < reqIdArr.length(); i++) {
                                                    String reqId = (String) reqIdArr.get(i);
                                                    if (!TextUtils.isEmpty(reqId)) {
                                                        serverRequestIds.add(reqId);
                                                    }
                                                }
                                            } else {
                                                serverRequestIds.clear();
                                            }
                                        }
                                    } catch (Throwable e) {
                                    }
                                }
                            });
                        } else {
                            // Appended without clearing, so ids from earlier single-adapter rounds
                            // stay ahead of this one.
                            serverRequestIds.add(requestId);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }, SettingsManager.getInstance().getCallAuctionDelay());
    }

    /**
     * With no network the entry is skipped silently: LoadManager is not called, no callback
     * arrives, and no retry or promotion follows. Results come back through loadCallback.
     */
    private void loadAffInfo(Context context, AdConfig2 affInfo) {
        if (affInfo == null) return;
        try {
            if (Util.isNetworkAvailable(context)) {
                if (loadManager == null) {
                    loadManager = LoadManager.getInstance();
                }
                Logger.debug(configItem.getName() + ": AffInfo is: " + affInfo);
                loadManager.loadAd(context, configItem, affInfo, loadCallback);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Linear scan of the current affInfoList by token; callbacks use it to drop results for
     * entries a later setConfigItem removed.
     */
    private boolean hasAffInfo(String affToken) {
        if (affInfoList != null) {
            for (AdConfig2 affInfo : affInfoList) {
                if (affInfo.getAffToken().equals(affToken)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The callback receives its AdConfig2 as Object and casts it back; a result of any other type
     * would throw inside the handlers.
     */
    private void initLoadCallback(final Context context) {
        loadCallback = new LoadCallback() {

            @Override
            public void onLoaded(Object o) {
                notifyLoaded((AdConfig2) o);
            }

            @Override
            public void onError(Object o, String errorMsg) {
                notifyError((AdConfig2) o, errorMsg);
            }

            @Override
            public void onBidded(Object o, double price) {
                notifyBidded((AdConfig2) o, price);
            }

            // Runs on the calling thread, unlike notifyError, which posts its work to the work
            // thread.
            public void notifyLoaded(final AdConfig2 affInfo) {
                String affToken = null;
                try {
                    affToken = affInfo.getAffToken();
                    if (!hasAffInfo(affToken)) {
                        Logger.info(affToken + " has been removed from config");
                        return;
                    }

                    // A load report with no adapter in the loaded map is routed to notifyError, so
                    // it gets retried and can promote a waiting entry.
                    final AdBaseAdapter adapter = LoadManager.getInstance().getLoadedAdapter(affToken);
                    if (adapter == null) {
                        notifyError(affInfo, affToken + " from loaded map is null");
                        return;
                    }

                    // The guard stops the shared counter from going below zero when results
                    // outnumber counted loads, for example loads made without the stagger.
                    if (pendingLoads > 0) {
                        pendingLoads--;
                    }
                    Logger.debug(configItem.getName() + ": LoadCallback: " + affToken + " onLoaded，加载成功");
                    // Clearing the count means the next failure counts as a first failure again:
                    // it promotes a waiting entry and restarts at the first retry delay.
                    retryCounts.remove(affToken);

                    // Both the S3 flag and the base flag must be on for the matching ad type;
                    // other ad types never enter call auction.
                    final boolean auctionOpen = (configItem.getAdType().equals(AdType.REWARDVIDEO)
                            && OnlineConfig.getInstance().enableCallAuctionS3
                            && OnlineConfig.getInstance().enableCallAuction)
                            || (configItem.getAdType().equals(AdType.INTERSTITIAL)
                            && OnlineConfig.getInstance().enableCallAuctionS3Inter
                            && OnlineConfig.getInstance().enableCallAuctionInter);
                    // Only adapters that report cache-only are entered into call auction.
                    if (auctionOpen && adapter.isCacheOnly()) {
                        startCallAuction(context, adapter);
                    }

                    adapter.launchAdCheck(adapter.getExtra());

                } catch (Throwable e) {
                    Logger.error(e.getMessage());
                    TrackingHelper.build().error("ParallelRequestStrategy loadAd onLoaded: " + e.getMessage());
                }
            }

            // Does nothing unless bidding logic is enabled online. After the bidding delay it
            // sends one row per loading-list entry, with its raw config, readiness, price and
            // token. Only the bidder's row carries the real price; all others carry -1.
            public void notifyBidded(final AdConfig2 affInfo, final double price) {
                if (OnlineConfig.getInstance().enableBiddingLogic) {
                    long delay = SettingsManager.getInstance().getBiddingDelay();
                    Helper.runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (loadManager == null) {
                                    loadManager = LoadManager.getInstance();
                                }
                                // Only rewarded video and interstitial map to a placement id; any
                                // other ad type sends an empty string.
                                String placementId = "";
                                if (configItem.getAdType().equals(AdType.REWARDVIDEO)) {
                                    placementId = "rewarded";
                                }
                                if (configItem.getAdType().equals(AdType.INTERSTITIAL)) {
                                    placementId = "interstitial";
                                }
                                Map<String, AdBaseAdapter> adapters = loadManager.getLoadedAdapters();
                                JSONArray jsonArray = new JSONArray();
                                // Rows come from the loading list only, so waiting entries never
                                // appear in a bidding request.
                                for (AdConfig2 info : loadingList) {
                                    AdBaseAdapter adapter = adapters.get(info.getAffToken());
                                    boolean ready = adapter != null && adapter.isValid();
                                    double tempPrice = -1;
                                    if (info.getAffToken().equals(affInfo.getAffToken())) {
                                        tempPrice = price;
                                    }
                                    JSONObject json = new JSONObject();
                                    json.put("__aff_info", info.rawJson);
                                    json.put("is_ready", ready);
                                    json.put("price", tempPrice);
                                    json.put("ad_token", info.getAffToken());
                                    jsonArray.put(json);
                                }
                                AdRequestSender.requestBidding(placementId, jsonArray.toString(), new Callback() {

                                    @Override
                                    public void onSuccess(Object responseObject) {
                                        String tempData = (String) responseObject;
                                        handleBiddingResponse(tempData);
                                    }

                                    @Override
                                    public void onFailed(Exception e) {
                                        Logger.warn(configItem.getName() + ": HttpRequest.newBiddingFromServer failed: " + (e != null ? e.getMessage() : ""));
                                        // A failed request is reported to LoadManager as a lost
                                        // bid for this bidder.
                                        loadManager.doAfterBiddingComplete(affInfo.getAffToken(), false);
                                    }

                                    private void handleBiddingResponse(String tempData) {
                                        Logger.info(configItem.getName() + ": HttpRequest.newBiddingFromServer on success data is " + tempData);
                                        try {
                                            // The response is read as a JSON array of aff tokens,
                                            // best first; peek's first tier uses this order.
                                            biddingIds.clear();
                                            JSONArray jsonArray = new JSONArray(tempData);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                biddingIds.add(jsonArray.getString(i));
                                            }
                                            if (biddingIds != null && !biddingIds.isEmpty()) {
                                                // The bidder is told whether it ranks first: a win
                                                // loads its bid, a loss frees it to bid again.
                                                String affToken = biddingIds.get(0);
                                                loadManager.doAfterBiddingComplete(affInfo.getAffToken(), affToken.equals(affInfo.getAffToken()));
                                            }
                                        } catch (Throwable e) {
                                            // A parse failure is turned into onFailed, so
                                            // LoadManager is still told the bid was lost;
                                            // biddingIds may hold part of the array by then.
                                            onFailed(new Exception(e.getMessage()));
                                        }
                                    }
                                });
                            } catch (Throwable e) {
                            }
                        }
                    }, delay);
                }
            }

            // Runs on the work thread. Results for entries no longer in the config are ignored.
            public void notifyError(final AdConfig2 affInfo, final String errorMsg) {
                Helper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String affToken = affInfo.getAffToken();
                            if (!hasAffInfo(affToken)) {
                                Logger.info("the key " + affToken + " has be removed.");
                                return;
                            }

                            if (pendingLoads > 0) {
                                pendingLoads--;
                            }

                            boolean canRetry = true;
                            if (retryCounts.containsKey(affToken)) {
                                int retryCount = retryCounts.get(affToken);
                                // Any recorded nonzero retry count marks this as a retry failure.
                                // If entry A fails first, with no count, it promotes one waiting
                                // entry; if its first retry then fails with count 1, nothing is
                                // promoted.
                                if (retryCount != 0) {
                                    canRetry = false;
                                }
                            }
                            // 从等待队列中取出一个加入加载队列
                            if (parallelCount > 0 && canRetry && waitingList != null && !waitingList.isEmpty()) {
                                final AdConfig2 tempAffInfo = waitingList.get(0);
                                if (tempAffInfo != null) {
                                    // Added to loadingList so later fills and bidding rows include
                                    // it; it is also loaded right away on the load pool.
                                    loadingList.add(tempAffInfo); // add to load list
                                    waitingList.remove(0); // remove from wait list
                                    Helper.runInLoadThreadPool(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadAffInfo(context, tempAffInfo);
                                        }
                                    });
                                }
                            }
                            // 请求失败时开启重试策略
                            if (!errorMsg.equals("adapter_factory_return_null")) {
                                scheduleRetry(context, affInfo);
                            }
                        } catch (Throwable e) {
                            Logger.error(e.getMessage());
                            TrackingHelper.build().error("ParallelRequestStrategy loadAd onError: " + e.getMessage());
                        }

                    }

                });
            }
        };
    }


    /**
     * Reads the entry's retry count, 0 if absent, and stops once it reaches the configured
     * maximum. With a maximum of 3, failures at counts 0, 1 and 2 schedule retries and count 3
     * stops. The count goes up only when the delayed retry actually fires with the network up; if
     * the network is down then, nothing is loaded and nothing is rescheduled.
     */
    private void scheduleRetry(final Context context, final AdConfig2 affInfo) {
        final String affToken = affInfo.getAffToken();
        final int maxRetry = SettingsManager.getInstance().getMaxRetryCount();
        final int count;
        if (retryCounts.get(affToken) != null) {
            count = retryCounts.get(affToken);
        } else {
            count = 0;
        }
        if (count >= maxRetry) {
            return; // retry reach limit
        }
        // The delay comes from settings by attempt number, so each attempt can wait a different
        // time.
        long delay = SettingsManager.getInstance().getRetryDelay(count); // get delay
        Logger.debug(affToken + ": " + delay + "ms后重试");
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (Util.isNetworkAvailable(context)) {
                    retryCounts.put(affToken, count + 1);
                    Logger.debug(affToken + ": 重试开始");
                    Helper.runInLoadThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            loadAffInfo(context, affInfo);
                            // Counted as pending, so the decrement in notifyLoaded or notifyError
                            // balances it.
                            pendingLoads++;
                        }
                    });
                }
            }
        }, delay);
    }

    /**
     * The task calls fillUp with the SDK context as it is at run time, not the application context
     * the callback holds.
     */
    private void initFillTask() {
        if (fillTask == null) {
            fillTask = new Runnable() {
                @Override
                public void run() {
                    fillUp(UPAdsSdk.getContext());
                }
            };
        }
    }


    /**
     * On the work thread, tells LoadManager the shown token, then removes the shown request id
     * from both lists so peek's auction tier and later auction rounds no longer use it.
     */
    @Override
    public void doAfterAdapterShowed(final AdBaseAdapter adapter, final String requestId) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getAdInfo() != null && adapter.getAdInfo().getAffToken() != null) {
                    LoadManager.getInstance().onAdapterShowed(adapter.getAdInfo().getAffToken());
                }
                if (adapter != null && !TextUtils.isEmpty(requestId)) {
                    if (!requestIds.isEmpty()) {
                        requestIds.remove(requestId);
                    }
                    if (!serverRequestIds.isEmpty()) {
                        serverRequestIds.remove(requestId);
                    }
                }
            }
        });
    }

    /**
     * Names of configured entries whose loaded adapter is still valid; entries that share a name
     * produce one element. It reads the list from configItem, not the affInfoList field.
     */
    @Override
    public HashSet getReadyAffNames() {
        ArrayList<AdConfig2> affInfos = configItem.getAffInfoList();
        HashSet<String> names = new HashSet<>();
        for (AdConfig2 affInfo : affInfos) {
            AdBaseAdapter adapter = loadManager.getLoadedAdapter(affInfo.getAffToken());
            if (adapter != null && adapter.isValid()) {
                names.add(affInfo.affName);
            }
        }
        return names;
    }


    /**
     * Cancels any scheduled fill and posts a new one with no delay, so repeated calls leave one
     * pending fill instead of several.
     */
    @Override
    public void load(Context context) {
        Logger.info("ParallelRequestStrategy load is called: " + configItem.getName());
        if (fillTask == null) {
            initFillTask();
        }
        Helper.removeOnWorkThread(fillTask);
        Helper.runOnWorkThread(fillTask);
    }

    /**
     * Returns the first valid adapter found by the tiers; each invalid adapter met along the way
     * is removed from the map getLoadedAdapters returned. The weight set on the winner records its
     * tier: 4 bidding, 1 auction, 2 show order, 3 config order. An empty map returns null, and the
     * finally block still schedules a fill when autoLoad is set.
     */
    @Override
    public AdBaseAdapter peek(Context context, String placementName, boolean autoLoad) {
        Logger.info(configItem.getName() + ": ParallelRequestStrategy peek platform: " + placementName);
        if (loadManager == null) {
            loadManager = LoadManager.getInstance();
        }
        final Map<String, AdBaseAdapter> adapters = loadManager.getLoadedAdapters();
        try {
            AdBaseAdapter adapter = null;
            if (adapters == null || adapters.isEmpty()) {
                return null;
            }
            // 第一优先级：根据bidding列表排序选择pic
            if (OnlineConfig.getInstance().enableBiddingLogic) {
                try {
                    Logger.info(configItem.getName() + " peek, 根据bidding_list配置排序开始");
                    ArrayList<String> tempBiddingIds = new ArrayList<>(biddingIds);
                    // Bidding ids are aff tokens, so they index the loaded map directly; the copy
                    // guards against a bidding response rewriting the list mid-loop.
                    if (!tempBiddingIds.isEmpty()) {
                        for (String id : tempBiddingIds) {
                            AdBaseAdapter tempAdapter = adapters.get(id);
                            if (tempAdapter == null) continue;
                            if (!tempAdapter.isValid()) {
                                adapters.remove(id);
                                continue;
                            }
                            tempAdapter.restoreForPreload();
                            adapter = tempAdapter;
                            break;
                        }
                    }
                    if (adapter != null) {
                        adapter.setWeight(4);
                        Logger.info(configItem.getName() + " peek, 根据bidding_list结果排序成功");
                    }
                } catch (Throwable e) {
                    // A failure inside any tier resets the choice and lets the next tier try.
                    adapter = null;
                }
            }

            // 第二优先级：call auction结果选择pic
            if (adapter == null) {
                try {
                    boolean auctionOpen = (configItem.getAdType().equals(AdType.REWARDVIDEO)
                            && OnlineConfig.getInstance().enableCallAuctionS3
                            && OnlineConfig.getInstance().enableCallAuction)
                            || (configItem.getAdType().equals(AdType.INTERSTITIAL)
                            && OnlineConfig.getInstance().enableCallAuctionS3Inter
                            && OnlineConfig.getInstance().enableCallAuctionInter);
                    Logger.info(configItem.getName() + " peek" + ", auctionOpen is " + auctionOpen + ", mServerReqIds.size is " + serverRequestIds.size());
                    if (auctionOpen && !serverRequestIds.isEmpty()) {
                        // A single ranked id is not enough for this tier, so with one id peek
                        // moves on to show order.
                        if (serverRequestIds.size() > 1) {
                            Logger.info(configItem.getName() + " peek, 根据call_auction结果排序开始");
                            ArrayList<String> tempServerReqIds = new ArrayList<>(serverRequestIds);
                            for (String requestId : tempServerReqIds) {
                                if (adapter != null) break;
                                Iterator<String> it = adapters.keySet().iterator();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    AdBaseAdapter tempAdapter = adapters.get(key);
                                    if (tempAdapter == null) continue;
                                    // 只检查第一个匹配的广告
                                    if (tempAdapter.getRequestId().equals(requestId)) {
                                        // Matching is by request id, not aff token; an invalid
                                        // match is removed and ends the scan of this id without
                                        // picking anything.
                                        if (!tempAdapter.isValid()) {
                                            adapters.remove(key);
                                        } else {
                                            tempAdapter.restoreForPreload();
                                            adapter = tempAdapter;
                                        }
                                        break;
                                    }
                                }
                                // An id with no valid adapter is pruned from both lists, so later
                                // peeks and auction rounds skip it.
                                if (adapter == null) {
                                    if (!requestIds.isEmpty()) {
                                        requestIds.remove(requestId);
                                    }
                                    if (!serverRequestIds.isEmpty()) {
                                        serverRequestIds.remove(requestId);
                                    }
                                }
                            }
                            if (adapter != null) {
                                adapter.setWeight(1);
                                Logger.info(configItem.getName() + " peek, 根据call_auction结果排序成功");
                            }
                        }
                    }
                } catch (Throwable e) {
                    adapter = null;
                }
            }

            // 第三优先级：根据show_order配置排序选择pic
            if (adapter == null && placementName != null) {
                try {
                    Logger.info(configItem.getName() + " peek, 根据show_order配置排序开始");
                    ArrayList<AdConfig2> tempShowOrders = new ArrayList<>();
                    if (affInfoList != null) {
                        ArrayList<AdConfig2> tempAffInfos = new ArrayList<AdConfig2>(affInfoList);
                        if (!tempAffInfos.isEmpty()) {
                            for (AdConfig2 affInfo : tempAffInfos) {
                                if (affInfo.affName.equals(placementName)) {
                                    tempShowOrders.add(affInfo);
                                }
                            }
                        }
                    }
                    if (!tempShowOrders.isEmpty()) {
                        for (AdConfig2 affInfo : tempShowOrders) {
                            String affToken = affInfo.getAffToken();
                            AdBaseAdapter tempAdapter = adapters.get(affToken);
                            if (tempAdapter != null) {
                                if (!tempAdapter.isValid()) {
                                    adapters.remove(affToken);
                                    continue;
                                }
                                tempAdapter.restoreForPreload();
                                adapter = tempAdapter;
                                break;
                            }
                        }
                    }

                    if (adapter != null) {
                        adapter.setWeight(2);
                        Logger.info(configItem.getName() + " peek, 根据show_order配置排序成功");
                    }
                } catch (Throwable e) {
                    adapter = null;
                }
            }

            // 第四优先级：根据affinfo_list配置排序选择pic
            try {
                // Last resort: the first valid adapter in config order, whatever its name.
                if (adapter == null && affInfoList != null) {
                    Logger.info(configItem.getName() + " peek, 根据affinfo_list配置排序开始");
                    ArrayList<AdConfig2> tempLoadOrders = new ArrayList<>(affInfoList);
                    if (!tempLoadOrders.isEmpty()) {
                        for (AdConfig2 affInfo : tempLoadOrders) {
                            String affToken = affInfo.getAffToken();
                            AdBaseAdapter tempAdapter = adapters.get(affToken);
                            if (tempAdapter != null) {
                                if (!tempAdapter.isValid()) {
                                    adapters.remove(affToken);
                                    continue;
                                }
                                tempAdapter.restoreForPreload();
                                adapter = tempAdapter;
                                break;
                            }
                        }
                    }

                    if (adapter != null) {
                        adapter.setWeight(3);
                        Logger.info(configItem.getName() + " peek, 根据affinfo_list配置排序成功");
                    }
                }
            } catch (Throwable e) {
                adapter = null;
            }
            return adapter;
        } catch (Throwable e) {
            Logger.error(e.getMessage());
            TrackingHelper.build().error(configItem.getName() + ": ParallelRequestStrategy peek: " + e.getMessage());
        } finally {
            // Runs on every exit, including a successful return, so with autoLoad set each peek
            // replaces any scheduled fill with an immediate one.
            if (autoLoad) {
                if (fillTask == null) {
                    initFillTask();
                }
                Helper.removeOnWorkThread(fillTask);
                Helper.runOnWorkThread(fillTask);
            }
        }
        // Reached only when the outer catch handled an exception.
        return null;
    }


    /**
     * Delay is the configured preload delay minus the time since SDK init, floored at zero, plus
     * the config's extra delay. With a preload delay of 5000 ms, init 2000 ms ago and extra 500
     * ms, the fill runs after 3500 ms.
     */
    @Override
    public void preload(Context context) {
        Logger.info("ParallelRequestStrategy preload is called: " + configItem.getName());
        long interval = System.currentTimeMillis() - UPAdsSdk.getInitTimestamp();
        long delay = Math.max(SettingsManager.getInstance().getPreloadDelay(configItem.getAdType()) - interval, 0);
        delay += configItem.getExtraDelay();
        Logger.info(configItem.getName() + ": 根据延迟配置，" + delay + "ms后开始预加载");
        if (fillTask == null) {
            initFillTask();
        }

        if (OnlineConfig.getInstance().optimize && !isBootConfig()) {
            Helper.removeOnWorkThread(fillTask);
            // 随机错开预加载时间
            int bound = 300;
            // When no delay remains, the random window doubles to 0–599 ms so placements
            // preloading at once spread out more; otherwise it is 0–299 ms.
            if (delay < 1) {
                bound = 600;
            }

            long randomDelay = Math.abs(new Random().nextInt(bound));

            Logger.info("xxxx ===: R " + randomDelay + ",D " + delay);

            Helper.runOnWorkThread(fillTask, delay + randomDelay);
        } else {
            Helper.removeOnWorkThread(fillTask);
            Helper.runOnWorkThread(fillTask, delay);
        }

    }


    /**
     * Handing back the same object does nothing, so lists, promotions and rankings survive. A new
     * item rebuilds the loading and waiting lists from scratch, while retry counts and rankings
     * are kept. Null clears the lists and cancels any scheduled fill.
     */
    @Override
    public void setConfigItem(AdConfigItem item) {
        if (configItem == item) {
            // There is nothing need to do.
        } else {
            configItem = item;
            if (configItem == null) {
                parallelCount = 0;
                if (affInfoList != null) {
                    affInfoList.clear();
                }
                loadingList.clear();
                waitingList.clear();
                if (fillTask != null) {
                    Helper.removeOnWorkThread(fillTask);
                }
            } else {
                parallelCount = configItem.getParallelCount();
                // Kept as the config's own list reference; hasAffInfo and peek's last two tiers
                // read it.
                affInfoList = configItem.getAffInfoList();
                loadingList.clear();
                waitingList.clear();
                if (affInfoList != null) {
                    if (parallelCount < 0) {// 无限制并行加载
                        // 把所有广告配置都加入到正在加载队列中
                        loadingList.addAll(affInfoList);
                    } else if (parallelCount == 0) {// 都不加载

                    } else {
                        // The first parallelCount entries load and the rest wait: with a count of
                        // 2 and entries A–E, A and B load and C, D and E wait, in that order.
                        for (int i = 0; i < affInfoList.size(); i++) {
                            ArrayList<AdConfig2> tempList = null;
                            if (i < parallelCount) {
                                tempList = loadingList;
                            } else {
                                tempList = waitingList;
                            }
                            tempList.add(affInfoList.get(i));
                        }
                    }
                }
            }
        }
    }


}
