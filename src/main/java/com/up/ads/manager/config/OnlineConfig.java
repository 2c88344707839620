/*
 * Loads, parses and holds the ad SDK's remote configuration in a lazily created singleton, and
 * drives ad preloading and periodic reloading from it. init reads a cached encoded config on a
 * worker thread and parses it through resolveConfig. It then either fetches a fresh copy or only
 * asks the server for its version, depending on whether the last successful fetch is more than a
 * day old. resolveConfig copies global switches into SettingsManager, static holders and public
 * fields, and rebuilds the per-type position maps through four helpers that gather network names
 * into one shared list. Failed fetches and version checks retry on a worker thread with growing
 * delays, a ttl timer re-checks the version, and a connectivity receiver resumes whatever was
 * waiting for the network. Listeners are told about network changes, network names ready for
 * loading, parsed banner configs and bidding launch events.
 */
package com.up.ads.manager.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sm.up.decode.UpDecode;
import com.up.ads.UPAdsSdk;
import com.up.ads.UpBaseSdk;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdSlot2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.auction.AuctionInitializer;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.local.LocalDataHelper;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.manager.settings.aws;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.manager.trigger.TriggerParam;
import com.up.ads.reporter.EventReporter;
import com.up.ads.reporter.ReportLogger;
import com.up.ads.request.AdRequestSender;
import com.up.ads.request.RequestInitializer;
import com.up.ads.request.callback.Callback;
import com.up.ads.resource.ResDownloadManager;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.SpHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.tool.analytics.AnalysisFacade;
import com.up.ads.tool.utils.FileReadUtil;
import com.up.ads.tool.utils.ReflectionUtils;
import com.up.ads.tool.utils.StringUtils;
import com.up.ads.wrapper.banner.BannerAd;
import com.up.channel.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineConfig {
    /**
     * Set false at the start of each resolveConfig and true in its finally block, so it becomes
     * true even when parsing throws; the connectivity receiver preloads only once it is true.
     */
    private boolean configResolved;
    /**
     * Turned off only when the config carries disable_app_report equal to 1; any other value
     * present in a later config turns it back on.
     */
    public boolean appReportEnabled = true;
    /**
     * Keeps config fetches from overlapping: requestOnlineConfig returns early while it is set,
     * and both fetch callbacks clear it.
     */
    private boolean requestingConfig = false;
    /**
     * Becomes true only when notifyAdSdkLaunch actually reached a listener; the bind, check and id
     * calls below stay silent until then.
     */
    private boolean adSdkLaunched;
    /**
     * True once a cached file or a successful fetch has been taken up; while it is false, the
     * first failed fetch falls back to the built-in default text.
     */
    private static boolean cacheLoaded;
    /**
     * Set when a version check found no network, so the connectivity receiver runs
     * checkOnlineConfig as soon as the network returns.
     */
    private static boolean waitToCheckVersion;
    /**
     * Keeps version checks from overlapping; a queued retry also holds it true until its delayed
     * step runs.
     */
    private static boolean checkingVersion;
    /**
     * Version-check retries already made; scheduleVersionRetry does nothing once this reaches 3,
     * and a successful check resets it to 0.
     */
    private int versionRetryCount;
    /**
     * Delay in seconds before the next version-check retry, multiplied by four as each retry
     * starts (1, 4, 16) and reset to 1 after a successful check.
     */
    private int versionRetryDelay = 1;
    /**
     * Config-fetch retries already made; scheduleConfigRetry stops once this reaches 3, and a
     * successful fetch resets it to 0.
     */
    private int requestRetryCount;
    /**
     * Delay in seconds before the next fetch retry, multiplied by four as each retry starts and
     * reset to 1 after a successful fetch.
     */
    private int requestRetryDelay = 1;
    /**
     * While true, every parsed position is named local_default; it is set only for the built-in
     * default config and cleared whenever a cached or fetched config is taken up.
     */
    public static boolean useLocalDefault;
    private static OnlineConfig instance;
    /**
     * Set when a fetch was wanted while offline; the connectivity receiver then calls
     * requestOnlineConfig.
     */
    private static boolean needOnlineConfig;
    /**
     * Created and registered at most once, on the application context, by registerNetworkReceiver.
     */
    private BroadcastReceiver networkReceiver = null;
    /**
     * Pending version-check retry; checkOnlineConfig removes it from the worker queue before
     * checking, so a direct call replaces a queued retry.
     */
    private Runnable versionRetryTask;
    /**
     * Pending fetch retry; requestOnlineConfig removes it from the worker queue before fetching,
     * so a direct call replaces a queued retry.
     */
    private Runnable requestRetryTask;

    /**
     * 是否启用逻辑优化
     */
    public boolean optimize;
    /**
     * banner 广告配置
     */
    private Map<String, BannerConfig> bannerConfigs = new ConcurrentHashMap<>();
    /**
     * Interstitial广告配置
     */
    private Map<String, BootConfigItem> interstitialConfigs = new ConcurrentHashMap<>();
    /**
     * 退出广告配置
     */
    private Map<String, ExitConfig> exitConfigs = new ConcurrentHashMap<>();
    /**
     * 视频广告配置
     */
    private Map<String, AdPositionConfig> rewardedVideoConfigs = new ConcurrentHashMap<>();
    /**
     * 当前的联盟参数配置
     */
    private ArrayList<AdConfig2> affCache = new ArrayList<>();
    /**
     * 新配置解析出的联盟参数
     */
    private ArrayList<AdConfig2> pendingAffs = new ArrayList<>();
    /**
     * Reset to false on every parse and turned on only when qxxy_trace_check reads as the string
     * "1".
     */
    public boolean qxxyTraceCheck;
    public boolean disableAlwaysReport;
    /**
     * The auction switches below are overwritten only when their keys are present, so a config
     * that omits a key keeps the value from an earlier parse; the two S3 flags also gate every
     * call to adSdkEventListener.
     */
    public boolean enableCallAuctionS3;
    public boolean enableCallAuctionS3Inter;
    public boolean enableCallAuction;
    public boolean enableCallAuctionInter;
    public boolean enableCallAuctionSdk;
    public boolean enableCallAuctionSdkInter;
    /**
     * Set from new_bidding_open; kept as it was when the key is absent.
     */
    public boolean enableBiddingLogic;
    /**
     * Receives launch, bind, check and id calls, each only while enableCallAuctionS3 or
     * enableCallAuctionS3Inter is on.
     */
    private IAdSdkEventListener adSdkEventListener;
    /**
     * Guarded by synchronizing on the list itself; the connectivity receiver copies it under that
     * lock before calling out.
     */
    private ArrayList<INetworkListener> networkListeners = new ArrayList<>();
    /**
     * Told the collected network names after each parse that was started with dex loading allowed.
     */
    private ConfigAffListener configAffListener;
    /**
     * Incremented on each delivery to configAffListener and passed along, so the listener can tell
     * the first list from later ones.
     */
    private int affNameReadyCount;
    /**
     * Drained by resolveBannerConfig: each listener here fires once, after the next banner or
     * rectangle parse.
     */
    private List<BannerAd.BannerConfigLoadListener> bannerConfigLoadListeners = new ArrayList<>();
    /**
     * Set from cdn_img; while true, every regained connection triggers
     * LocalDataHelper.checkCdnImages.
     */
    public boolean cdnImg;
    /**
     * 是否禁用 load DecOpt 功能
     */
    private boolean disableLoadDexOpt;
    /**
     * 是否自动加载广告
     */
    public boolean autoLoadAds = true;
    /**
     * 禁用ABTest
     */
    public boolean disableAbtest;
    /**
     * 是否已经调用预加载接口
     */
    public boolean preloaded;
    /**
     * 是否处于调用预加载接口但还未收到准备好配置的状态
     */
    public boolean preloadPending;
    /**
     * 上次重新加载广告的时间
     */
    private long lastReloadTime;

    /**
     * Lazily creates the one instance; the second null check inside the class lock keeps two
     * threads that both saw null from both constructing one.
     */
    public static OnlineConfig getInstance() {
        if (instance == null) {
            synchronized (OnlineConfig.class) {
                if (instance == null) instance = new OnlineConfig();
            }
        }

        return instance;
    }

    /**
     * Registers the connectivity receiver and makes the reflective init call on the caller's
     * thread, then does all file and network work on the worker pool. Every step reads
     * UPAdsSdk.getContext(), so a context must be available before this runs.
     */
    public void init() {
        registerNetworkReceiver();
        invokeZuInit();

        // Order inside the task: initialise auction and request helpers, read the cache, save
        // local data, notify launch, parse the cache, then fetch or check the version.
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                // Any failure in the setup steps ends this task with nothing logged.
                try {
                    AuctionInitializer.init(UPAdsSdk.getContext());
                    RequestInitializer.init(UPAdsSdk.getContext());
                    // A missing or empty cache leads straight to a network fetch at the end of
                    // this task.
                    String string = StringUtils.getStringFromFile(UPAdsSdk.getContext(), "online_config");
                    saveLocalDataInfo();
                    // Calls out only if an S3 auction flag is already on from an earlier parse;
                    // otherwise resolveConfig makes this call when it reads the flag.
                    notifyAdSdkLaunch(UPAdsSdk.getContext().getApplicationContext());
                    if (!TextUtils.isEmpty(string)) {
                        Logger.info("有上次缓存的配置，进入解析方法");
                        try {
                            // Marked before decoding, so a later failed fetch does not fall back
                            // to the built-in default even if this cached text fails to parse.
                            cacheLoaded = true;
                            useLocalDefault = false;
                            // The cache holds an encoded envelope; only its data member is the
                            // config text that resolveConfig parses.
                            string = UpDecode.decodeTextForString(string, null);
                            JSONObject resultJson = new JSONObject(string);
                            string = resultJson.optString("data");
                            // Read before parsing because resolveConfig may flip the stored dex
                            // flag; resolveConfig itself returns null names when the flag was off
                            // at this point, matching this check.
                            boolean loadDecOpt = canLoadDexOpt();
                            List<String> affs = resolveConfig(string);
                            if (loadDecOpt) notifyAffNameReady(affs);
                            // Without dex loading UPAdsSdk preloads on its own task, which may run
                            // before this parse; preloading here too loads the cached positions.
                            preloadIfEnabled();

                        } catch (Throwable e) {
                            Logger.error(e.getMessage());
                            TrackingHelper.build().error("OnlineConfig initConfig log1: " + e.getMessage());
                        }

                        // The ttl timer armed by resolveConfig is dropped here because a fetch or
                        // version check starts right away, and each arms the timer again on
                        // success.
                        if (delayedCheckTask != null) {
                            Helper.removeOnWorkThread(delayedCheckTask);
                            delayedCheckTask = null;
                        }
                        // key_config_load_mills is stamped by each successful fetch. A stamp from
                        // 25 hours ago gives 90,000,000 ms, above 86,400,000 (one day), so a full
                        // fetch runs; a stamp from 2 hours ago only checks the version.
                        if (System.currentTimeMillis() - SpHelper.getLong(UPAdsSdk.getContext().getApplicationContext(), "key_config_load_mills") > 86400000L) {
                            requestOnlineConfig();
                            return;
                        }
                        checkOnlineConfig();
                        return;
                    }
                    Logger.info("没有上次缓存的配置");
                    // Left false so that a failed first fetch may use the built-in default config.
                    cacheLoaded = false;
                    requestOnlineConfig();
                } catch (Throwable ex) {
                }
            }
        });
    }

    /**
     * Returns the live list, holding the entries of the parse before the latest one, since
     * resolveConfig moves pendingAffs here before it parses.
     */
    public ArrayList<AdConfig2> getAffCache() {
        return affCache;
    }

    /**
     * Live list of network entries gathered by the latest parse; the next resolveConfig moves it
     * to affCache and empties it.
     */
    public ArrayList<AdConfig2> getPendingAffs() {
        return pendingAffs;
    }

    /**
     * Builds the single rewarded video position from the rewarded_video object and stores it under
     * REWARDVIDEO, an underscore and its name; a parse error is logged and leaves the position out
     * of the freshly emptied map.
     */
    private void resolveRewardedVideoConfig(JSONObject json, List<String> outAffs) {
        Logger.debug("开始解析视频广告的配置");
        try {
            AdPositionConfig adPositionConfig = new AdPositionConfig();
            adPositionConfig.setName("rewarded_video");
            // The name is overridden only while the built-in default config is being parsed.
            if (useLocalDefault) adPositionConfig.setName("local_default");
            if (json.has("only_wifi")) {
                // Only a value of 1 restricts the position to wifi; other values turn the
                // restriction off.
                adPositionConfig.setOnlyWifi(json.optInt("only_wifi") == 1);
            }
            TriggerParam triggerParam = new TriggerParam(adPositionConfig.getName());
            // delay_show is in seconds; 3 becomes 3000 ms. When absent, the trigger keeps its own
            // default.
            if (json.has("delay_show")) triggerParam.setDelayShow(json.optInt("delay_show") * 1000);
            // A missing show_ad_daily_times reads as 0.
            triggerParam.setDailyShowTimes(json.optInt("show_ad_daily_times"));
            // show_order maps a key to a comma-separated list of network names; {"1":"a,b"}
            // records a and b each under key "1".
            if (json.has("show_order")) {
                JSONObject showOrderJson = json.optJSONObject("show_order");
                if (showOrderJson != null && showOrderJson.length() > 0) {
                    Iterator<String> keys = showOrderJson.keys();
                    while (keys != null && keys.hasNext()) {
                        String key = keys.next();
                        String value = showOrderJson.optString(key);
                        String [] affNames = value.split(",");
                        for (String name : affNames) triggerParam.addShowOrder(name, key);
                    }
                }
            }
            adPositionConfig.setTriggerParam(triggerParam);
            adPositionConfig.setMinRewardTime(json.optInt("min_reward_time"));
            // -1 when init_number is absent, so a missing value differs from an explicit 0.
            adPositionConfig.setInitNumber(json.optInt("init_number", -1));
            // 当 show_ad = 0，不展示当前广告位
            if (json.has("show_ad")) {
                // Only 1 shows the position; any other present value hides it, while a missing key
                // shows it.
                adPositionConfig.setShowAd(json.optInt("show_ad") == 1);
            } else {
                adPositionConfig.setShowAd(true);
            }

            JSONArray affArray = json.optJSONArray("affs");
            // Without affs, the position is stored with no network entries.
            if (affArray != null && affArray.length() > 0) {
                ArrayList<AdConfig2> adConfigList = new ArrayList<>();
                ArrayList<String> affNames = new ArrayList<>();
                for (int i = 0, rlen = affArray.length(); i < rlen; i++) {
                    // An element that is not a JSON object throws here, and the outer catch then
                    // drops the whole position.
                    JSONObject affJson = (JSONObject) affArray.get(i);
                    String aff_name = affJson.optString("aff_name");
                    String aff_key = affJson.optString("aff_key");
                    String app_key = affJson.optString("app_key");
                    String ad_unit_id = affJson.optString("ad_unit_id");
                    String app_id = affJson.optString("app_id");
                    String zone_id = affJson.optString("zone_id");
                    String reward_id = affJson.optString("reward_id");
                    String placement_id = affJson.optString("placement_id");
                    String vungle_ids = affJson.optString("vungle_ids");
                    String app_sign = affJson.optString("app_sign");
                    int aff_ttl = affJson.optInt("aff_ttl");
                    String apiKey = affJson.optString("api_key");
                    int spotId = affJson.optInt("spot_id");
                    String mediaId = affJson.optString("media_id");
                    String publisherId = affJson.optString("publisher_id");
                    String adcolonyIds = affJson.optString("adcolony_ids");
                    String sdkKey = affJson.optString("sdk_key");
                    String clientId = affJson.optString("client_id");
                    String spaceId = affJson.optString("space_id");
                    String location = affJson.optString("location");
                    String slot_id = affJson.optString("slot_id");
                    // Only a value of 1 turns open_i_b on; missing or other values leave it off.
                    boolean openIb = affJson.optInt("open_i_b") == 1;

                    // outAffs is null when dex loading was off at the start of resolveConfig; it
                    // gathers names across all positions without duplicates, while affNames holds
                    // this position's own names.
                    if (outAffs != null && !outAffs.contains(aff_name)) {
                        outAffs.add(aff_name);
                    }

                    if (!affNames.contains(aff_name)) {
                        affNames.add(aff_name);
                    }

                    //最终添加到列表
                    AdConfig2 adConfig = new AdConfig2(AdType.REWARDVIDEO);
                    adConfig.affName = aff_name;
                    adConfig.affKey = aff_key;
                    adConfig.appKey = app_key;
                    adConfig.adUnitId = ad_unit_id;
                    adConfig.appId = app_id;
                    adConfig.zoneId = zone_id;
                    adConfig.rewardId = reward_id;
                    adConfig.placementId = placement_id;
                    adConfig.vungleIds = vungle_ids;
                    adConfig.appSign = app_sign;
                    // aff_ttl is in seconds; 30 becomes 30,000 ms, and a missing value gives 0.
                    adConfig.ttl = aff_ttl * 1000;
                    // Keeps the whole element, including keys that are not copied into fields.
                    adConfig.rawJson = affJson.toString();
                    adConfig.mediaId = mediaId;
                    adConfig.apiKey = apiKey;
                    adConfig.spotId = spotId;
                    adConfig.publisherId = publisherId;
                    adConfig.adcolonyIds = adcolonyIds;
                    adConfig.sdkKey = sdkKey;
                    adConfig.clientId = clientId;
                    adConfig.spaceId = spaceId;
                    adConfig.location = location;
                    adConfig.slotId = slot_id;
                    adConfig.openIb = openIb;

                    adConfigList.add(adConfig);
                }
                adPositionConfig.setAdConfigs(adConfigList);
                // Added to pendingAffs, which the next resolveConfig moves into affCache.
                pendingAffs.addAll(adConfigList);
                // With dex loading off, network names are announced for bidding here, position by
                // position; with it on, the caller reports the collected outAffs list instead.
                if (!canLoadDexOpt()) {
                    notifyAffsLoaded(affNames);
                }
            }

            // Example key: type REWARDVIDEO and name rewarded_video joined by an underscore;
            // getRewardedVideoConfig must be asked with the same form.
            rewardedVideoConfigs.put(AdType.REWARDVIDEO + "_" + adPositionConfig.getName(), adPositionConfig);

        } catch (Throwable tx) {
            Logger.exception("视频广告配置解析时发现异常", tx);
            TrackingHelper.build().error("OnlineConfig resolverVideoConfig: " + tx.getMessage());
        }
    }

    /**
     * Each key of the interstitial object is one position, built into a BootConfigItem and stored
     * under INTERSTITIAL, an underscore and the key; an error stops the loop, keeping positions
     * already stored.
     */
    private void resolveInterstitialConfig(JSONObject json, List<String> outAffs) {
        Logger.debug("开始解析插屏广告的配置");
        try {
            Iterator<String> keys = json.keys();
            while (keys != null && keys.hasNext()) {
                BootConfigItem adItem = new BootConfigItem();
                String key = keys.next();
                adItem.setName(key);
                // Under the built-in default, every position gets the same name, so only the last
                // one iterated stays in the map.
                if (useLocalDefault) adItem.setName("local_default");
                // A key whose value is not an object gives null here, and the has call below then
                // throws, ending the loop through the outer catch.
                JSONObject itemJson = json.optJSONObject(key);
                if (itemJson.has("only_wifi")) {
                    adItem.setOnlyWifi(itemJson.optInt("only_wifi") == 1);
                }
                // A missing ad_type is stored as an empty string.
                adItem.setRequestType(itemJson.optString("ad_type"));
                //初始化请求数量
                adItem.setInitNumber(itemJson.optInt("init_number", -1));
                //广告缓存时间,转换成毫秒
                if (itemJson.has("cache_time")) adItem.setCacheTime(itemJson.optInt("cache_time") * 1000);
                //初始化延迟时间(毫秒)
                if (itemJson.has("delay_init")) adItem.setDelayInit(itemJson.optInt("delay_init") * 1000);
                //延迟展示时间最小值
                if (itemJson.has("rdelay_show_min")) adItem.setDelayShowMin(itemJson.optLong("rdelay_show_min"));
                //延迟展示时间最大值
                if (itemJson.has("rdelay_show_max")) adItem.setDelayShowMax(itemJson.optLong("rdelay_show_max"));
                //展示的样式
                String layout = itemJson.optString("layout");
                //广告关闭按钮显示时间
                long autoClose = itemJson.optInt("auto_close");
                //是否显示移除广告消息
                if (itemJson.has("show_remove_ad_msg")) {
                    adItem.setShowRemoveAdMsg(itemJson.optInt("show_remove_ad_msg") == 1);
                }

                //全局初始化触发时机
                TriggerParam triggerParam = new TriggerParam(adItem.getName());
                // Seconds to milliseconds, as for rewarded video; only set when present.
                if (itemJson.has("delay_show")) triggerParam.setDelayShow(itemJson.optInt("delay_show") * 1000);
                if (itemJson.has("show_order")) {
                    JSONObject showOrderJson = itemJson.optJSONObject("show_order");
                    if (showOrderJson != null && showOrderJson.length() > 0) {
                        Iterator<String> keys1 = showOrderJson.keys();
                        while (keys1 != null && keys1.hasNext()) {
                            String key1 = keys1.next();
                            String value = showOrderJson.optString(key1);
                            String [] affNames = value.split(",");
                            // Same key-to-names layout as rewarded video, but each name goes
                            // through setShowOrder rather than addShowOrder.
                            for (String name1 : affNames) triggerParam.setShowOrder(name1, key1);
                        }
                    }
                }
                // interval_time is passed on as read, with no unit conversion, and 0 when absent.
                triggerParam.setIntervalTime(itemJson.optInt("interval_time"));
                adItem.setTriggerParam(triggerParam);

                //联盟配置
                JSONArray affArray = itemJson.optJSONArray("affs");
                if (affArray != null && affArray.length() > 0) {
                    ArrayList<AdConfig2> adConfigList = new ArrayList<>();
                    ArrayList<String> affNames = new ArrayList<>();
                    for (int j = 0; j < affArray.length(); j++) {
                        // As for rewarded video, a non-object element ends this position and all
                        // later keys through the outer catch.
                        JSONObject affJson = (JSONObject) affArray.get(j);
                        String aff_name = affJson.optString("aff_name");
                        String aff_key = affJson.optString("aff_key");
                        String app_key = affJson.optString("app_key");
                        String placement_id = affJson.optString("placement_id");
                        int aff_ttl = affJson.optInt("aff_ttl");
                        // ctype reads as 0 when absent.
                        int ctype = affJson.optInt("ctype");
                        String app_id = affJson.optString("app_id");
                        String account_id = affJson.optString("account_id");
                        String vungle_ids = affJson.optString("vungle_ids");
                        String ad_unit_id = affJson.optString("ad_unit_id");
                        String reward_id = affJson.optString("reward_id");
                        String apiKey = affJson.optString("api_key");
                        int spotId = affJson.optInt("spot_id");
                        String zone_id = affJson.optString("zone_id");
                        String app_sign = affJson.optString("app_sign");
                        String mediaId = affJson.optString("media_id");
                        String publisherId = affJson.optString("publisher_id");
                        String adcolonyIds = affJson.optString("adcolony_ids");
                        String sdkKey = affJson.optString("sdk_key");
                        String clientId = affJson.optString("client_id");
                        String spaceId = affJson.optString("space_id");
                        String location = affJson.optString("location");
                        String slot_id = affJson.optString("slot_id");
                        boolean openIb = affJson.optInt("open_i_b") == 1;

                        // Same two-level gathering as for rewarded video: all positions in
                        // outAffs, this position in affNames.
                        if (outAffs != null && !outAffs.contains(aff_name)) {
                            outAffs.add(aff_name);
                        }

                        if (!affNames.contains(aff_name)) {
                            affNames.add(aff_name);
                        }

                        AdConfig2 adConfig = new AdConfig2(AdType.INTERSTITIAL);
                        adConfig.affName = aff_name;
                        adConfig.affKey = aff_key;
                        adConfig.appId = app_id;
                        // aff_ttl in seconds becomes milliseconds, so 45 gives 45,000.
                        adConfig.ttl = aff_ttl * 1000;
                        // auto_close and layout are position-level values copied into every
                        // network entry; unlike cache_time, auto_close is not scaled by 1000.
                        adConfig.autoClose = autoClose;
                        adConfig.layout = layout;
                        adConfig.rawJson = affJson.toString();
                        adConfig.accountId = account_id;
                        adConfig.placementId = placement_id;
                        adConfig.appKey = app_key;
                        adConfig.vungleIds = vungle_ids;
                        adConfig.cType = ctype;
                        adConfig.adUnitId = ad_unit_id;
                        adConfig.rewardId = reward_id;
                        adConfig.apiKey = apiKey;
                        adConfig.spotId = spotId;
                        adConfig.zoneId = zone_id;
                        adConfig.appSign = app_sign;
                        adConfig.mediaId = mediaId;
                        adConfig.publisherId = publisherId;
                        adConfig.adcolonyIds = adcolonyIds;
                        adConfig.sdkKey = sdkKey;
                        // Links each entry back to the position it came from, local_default
                        // included.
                        adConfig.positionName = adItem.getName();
                        adConfig.clientId = clientId;
                        adConfig.spaceId = spaceId;
                        adConfig.location = location;
                        adConfig.slotId = slot_id;
                        adConfig.openIb = openIb;

                        adConfigList.add(adConfig);
                    }

                    adItem.setAdConfigs(adConfigList);
                    // Added to pendingAffs for the next resolveConfig to move into affCache.
                    pendingAffs.addAll(adConfigList);
                    // Same rule as for rewarded video: announced here only when dex loading is
                    // off.
                    if (!canLoadDexOpt()) {
                        notifyAffsLoaded(affNames);
                    }
                }

                // Example key: type INTERSTITIAL, an underscore and the position key, such as a
                // position named home.
                interstitialConfigs.put(AdType.INTERSTITIAL + "_" + adItem.getName(), adItem);
            }

        } catch (Throwable tx) {
            Logger.exception("插屏广告配置解析时发现异常", tx);
            TrackingHelper.build().error("OnlineConfig resolveInterstitialConfig: " + tx.getMessage());
        }
    }

    /**
     * Builds the single exit position from the exit_ads object; each network entry carries its
     * name, ttl and the position's style fields rather than per-network ids.
     */
    private void resolveExitConfig(JSONObject json, List<String> outAffs) {
        Logger.debug("开始解析退出广告的配置");
        try {
            ExitConfig adItem = new ExitConfig();
            adItem.setName("exit_ads");
            // Renamed only while the built-in default config is parsed.
            if (useLocalDefault) adItem.setName("local_default");
            if (json.has("only_wifi")) {
                adItem.setOnlyWifi(json.optInt("only_wifi") == 1);
            }
            //全局初始化触发时机
            TriggerParam triggerParam = new TriggerParam(adItem.getName());
            // Unlike rewarded video, delay_show is always set here, so a missing key gives 0 ms;
            // interval_time is passed on unconverted.
            triggerParam.setDelayShow(json.optInt("delay_show") * 1000);
            triggerParam.setIntervalTime(json.optInt("interval_time"));
            adItem.setTriggerParam(triggerParam);
            //展示的样式
            String layout = json.optString("layout");
            //广告样式
            String exitAdsType = json.optString("exit_ads_type");
            // A missing list_number reads as 0.
            int listNumber = json.optInt("list_number");
            //是否显示更多
            boolean showMore = json.has("show_more") && json.optInt("show_more") == 1;

            //联盟配置
            JSONArray affArray = json.optJSONArray("affs");
            if (affArray != null && affArray.length() > 0) {
                ArrayList<AdConfig2> adConfigList = new ArrayList<>();
                ArrayList<String> affNames = new ArrayList<>();

                for (int k = 0; k < affArray.length(); k++) {
                    JSONObject affJson = (JSONObject) affArray.get(k);
                    String aff_name = affJson.optString("aff_name");
                    // The generic inner network name is replaced by an exit-specific one: the list
                    // variant only when exit_ads_type is exactly "list", otherwise the single
                    // variant, including when exit_ads_type is missing.
                    if (aff_name.equals(AdPlatform.INNER.getPlatformName())) {
                        AdPlatform exitInnerPlatform = AdPlatform.EXIT_INNER_SINGLE;
                        if (exitAdsType.equals("list")) {
                            exitInnerPlatform = AdPlatform.EXIT_INNER_LIST;
                        }
                        aff_name = exitInnerPlatform.getPlatformName();
                    }

                    // The replaced name, not the generic one, is what reaches outAffs and
                    // affNames.
                    if (outAffs != null && !outAffs.contains(aff_name)) {
                        outAffs.add(aff_name);
                    }
                    if (!affNames.contains(aff_name)) {
                        affNames.add(aff_name);
                    }
                    // aff_ttl in seconds; 20 becomes 20,000 ms below.
                    int aff_ttl = affJson.optInt("aff_ttl");

                    AdConfig2 adConfig = new AdConfig2(AdType.EXIT);
                    adConfig.affName = aff_name;
                    adConfig.exitAdsType = exitAdsType;
                    adConfig.ttl = aff_ttl * 1000;
                    adConfig.listNumber = listNumber;
                    adConfig.showMore = showMore;
                    adConfig.layout = layout;
                    adConfig.rawJson = affJson.toString();
                    adConfig.positionName = adItem.getName();
                    // add data
                    adConfigList.add(adConfig);
                }

                adItem.setAdConfigs(adConfigList);
                // Added to pendingAffs for the next resolveConfig to move into affCache.
                pendingAffs.addAll(adConfigList);
            }
            // Example key: type EXIT, an underscore and exit_ads.
            exitConfigs.put(AdType.EXIT + "_" + adItem.getName(), adItem);

        } catch (Throwable tx) {
            Logger.exception("退出广告配置解析时发现异常", tx);
            TrackingHelper.build().error("OnlineConfig resolverExitConfig: " + tx.getMessage());
        }
    }

    /**
     * Handles both banner and rectangle; the type in each key keeps the two apart in
     * bannerConfigs. Its entries are not added to pendingAffs.
     */
    private void resolveBannerConfig(AdType adType, JSONObject json, List<String> outAffs) {
        Logger.debug("开始解析" + adType + "广告的配置");
        try {
            Iterator<String> keys = json.keys();
            while (keys != null && keys.hasNext()) {
                BannerConfig adItem = new BannerConfig(adType);
                String key = keys.next();
                adItem.setName(key);
                // As in the other helpers, several positions renamed to local_default collapse
                // into the last one iterated.
                if (useLocalDefault) adItem.setName("local_default");
                JSONObject itemJson = json.optJSONObject(key);
                if (itemJson.has("only_wifi")) {
                    adItem.setOnlyWifi(itemJson.optInt("only_wifi") == 1);
                }
                //初始化请求数量
                if (itemJson.has("init_number")) adItem.setInitNumber(itemJson.optInt("init_number"));
                //重新加载次数
                if (itemJson.has("reload_times")) adItem.setReloadTimes(itemJson.optInt("reload_times"));
                //全局初始化触发时机
                TriggerParam triggerParam = new TriggerParam(adItem.getName());
                // delay_show is always set, so a missing key gives 0 ms.
                triggerParam.setDelayShow(itemJson.optInt("delay_show") * 1000);
                adItem.setTriggerParam(triggerParam);

                //联盟配置
                JSONArray affArray = itemJson.optJSONArray("affs");
                if (affArray != null && affArray.length() > 0) {
                    ArrayList<AdConfig2> adConfigList = new ArrayList<>();
                    // Distinct network names of this position; in this helper they are only
                    // collected, not announced.
                    ArrayList<String> affs = new ArrayList<>();

                    for (int j = 0; j < affArray.length(); j++) {
                        JSONObject affJson = (JSONObject) affArray.get(j);
                        String aff_name = affJson.optString("aff_name");
                        String aff_key = affJson.optString("aff_key");
                        // aff_ttl in seconds, turned into milliseconds below.
                        int aff_ttl = affJson.optInt("aff_ttl");
                        String app_key = affJson.optString("app_key");
                        String placement_id = affJson.optString("placement_id");
                        String account_id = affJson.optString("account_id");
                        String apiKey = affJson.optString("api_key");
                        int spotId = affJson.optInt("spot_id");
                        String app_id = affJson.optString("app_id");
                        String sdkKey = affJson.optString("sdk_key");
                        String clientId = affJson.optString("client_id");
                        String spaceId = affJson.optString("space_id");
                        String slotId = affJson.optString("slot_id");

                        if (outAffs != null && !outAffs.contains(aff_name)) {
                            outAffs.add(aff_name);
                        }

                        if (!affs.contains(aff_name)) {
                            affs.add(aff_name);
                        }

                        AdConfig2 adConfig = new AdConfig2(adType);
                        adConfig.affName = aff_name;
                        adConfig.affKey = aff_key;
                        adConfig.ttl = aff_ttl * 1000;
                        adConfig.rawJson = affJson.toString();
                        adConfig.placementId = placement_id;
                        adConfig.appKey = app_key;
                        adConfig.accountId = account_id;
                        adConfig.apiKey = apiKey;
                        adConfig.spotId = spotId;
                        adConfig.appId = app_id;
                        adConfig.sdkKey = sdkKey;
                        adConfig.clientId = clientId;
                        adConfig.spaceId = spaceId;
                        adConfig.slotId = slotId;

                        adConfigList.add(adConfig);
                    }

                    adItem.setAdConfigs(adConfigList);
                }

                // Example key: type BANNER or RECTANGLE, an underscore and the position key.
                bannerConfigs.put(adType + "_" + adItem.getName(), adItem);
            }

            // The listeners are copied and the list cleared before calling them, so each fires
            // once and listeners added during the callbacks wait for a later parse. Since this
            // runs after the banner parse and again after the rectangle parse, the first of the
            // two drains the list.
            if (bannerConfigLoadListeners.isEmpty()) return;
            ArrayList<BannerAd.BannerConfigLoadListener> listeners =
                    new ArrayList<>(bannerConfigLoadListeners);
            bannerConfigLoadListeners.clear();
            for (BannerAd.BannerConfigLoadListener listener : listeners) {
                listener.onConfigLoaded();
            }
        } catch (Throwable tx) {
            Logger.exception("banner广告配置解析时发现异常", tx);
            TrackingHelper.build().error("OnlineConfig resolverBannerConfig: " + tx.getMessage());
        }
    }

    /**
     * Parses one decoded config text. Global switches go to SettingsManager, static holders and
     * public fields; the ads_config sections rebuild the position maps. Returns every network name
     * seen, or null when dex loading was off on entry. An exception stops the parse where it
     * happened, yet the finally block still marks the config resolved and prunes stale ads.
     */
    private List<String> resolveConfig(String configData) {
        configResolved = false;
        boolean loadDecOpt = canLoadDexOpt();
        // Chosen on entry; a later change of the stored flag in this parse does not change whether
        // names are returned.
        ArrayList<String> allAffs = loadDecOpt ? new ArrayList<String>() : null;
        // Entries from the previous parse become affCache and pendingAffs is emptied before the
        // helpers refill it.
        affCache.clear();
        affCache.addAll(pendingAffs);
        pendingAffs.clear();
        try {
            SettingsManager settings = SettingsManager.getInstance();
            JSONObject json = new JSONObject(configData);
            Logger.debug("开始解析全局配置");
            //缓存时间：毫秒
            long ttl = json.optLong("ttl") * 1000;
            settings.setTtl(ttl);

            //开启定时任务去检查配置版本
            scheduleCheckOnlineConfig(ttl);

            long logLevel = json.optLong("log_level");
            settings.setLogLevel(logLevel);
            // Any level above 0 turns logging and analytics debug mode on; 0 or missing turns them
            // off.
            setDebugMode(logLevel);
            if (json.has("open_reporting")) setOpenReporting(json.optInt("open_reporting") == 1);
            String location = json.optString("location");
            settings.setLocation(location);
            // SettingsManager keeps the real location, but tracking gets an empty one until the
            // privacy info is accepted.
            if (!AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext())) {
                location = "";
            }
            TrackingHelper.addToExtraConfigMap("__location", location);

            String ver = json.optString("ver");
            settings.setVersion(ver);
            Logger.info("config ver: " + ver);
            TrackingHelper.addToExtraConfigMap("__config_ver", ver);

            Logger.debug("开始解析统计配置");
            if (json.has("analysis_init")) {
                JSONObject analysisJSON = json.optJSONObject("analysis_init");
                if (analysisJSON != null) {
                    String productId = analysisJSON.optString("product_id");
                    String channelId = analysisJSON.optString("channel_id");
                    Logger.info("productId：" + productId);
                    Logger.info("channelId：" + channelId);
                    // Analytics starts only when both ids are non-empty; when privacy info has
                    // been defined, privacy info is disabled in analytics before it starts.
                    if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(channelId)) {
                        if (AccessPrivacyInfoManager.isPrivacyInfoDefined(UPAdsSdk.getContext()))
                            AnalysisFacade.disablePrivacyInfo();
                        else Logger.info("==> Gdpr is not Defined.");
                        AnalysisFacade.init(UPAdsSdk.getContext(), productId, channelId, logLevel > 0);
                    }
                }
            }

            if (json.has("new_bidding_open")) {
                this.enableBiddingLogic = json.optInt("new_bidding_open") == 1;
            }
            if (json.has("new_bidding_delay")) {
                settings.setBiddingDelay(json.optInt("new_bidding_delay") * 1000);
            }
            if (json.has("call_auction_s3")) {
                enableCallAuctionS3 = json.optInt("call_auction_s3") == 1;
                // An S3 flag turning on triggers the launch call now, since the one made in init
                // ran before the flag was known; adSdkLaunched keeps it from repeating.
                if (enableCallAuctionS3 && !adSdkLaunched) notifyAdSdkLaunch(UPAdsSdk.getContext().getApplicationContext());
            }
            if (json.has("call_auction_s3_i")) {
                enableCallAuctionS3Inter = json.optInt("call_auction_s3_i") == 1;
                if (enableCallAuctionS3Inter && !adSdkLaunched) notifyAdSdkLaunch(UPAdsSdk.getContext().getApplicationContext());
            }
            if (json.has("call_auction")) {
                enableCallAuction = json.optInt("call_auction") == 1;
            }
            if (json.has("call_auction_i")) {
                enableCallAuctionInter = json.optInt("call_auction_i") == 1;
            }
            if (json.has("call_auction_sdk")) {
                enableCallAuctionSdk = json.optInt("call_auction_sdk") == 1;
            }
            if (json.has("call_auction_sdk_i")) {
                enableCallAuctionSdkInter = json.optInt("call_auction_sdk_i") == 1;
            }
            if (json.has("call_auction_delay")) {
                settings.setAuctionDelay(json.optInt("call_auction_delay") * 1000);
            }
            if (json.has("open_is_ready")) {
                settings.setOpenIsReady(json.optInt("open_is_ready") == 1);
            }

            if (json.has("disable_auto_load")) {
                int flag = json.optInt("disable_auto_load");
                // 0 enables auto loading and 1 disables it; any other value leaves autoLoadAds as
                // it was.
                if (flag == 0 || flag == 1) autoLoadAds = flag != 1;
            }

            if (json.has("disable_load_dex_opt")) {
                disableLoadDexOpt = json.optInt("disable_load_dex_opt") == 1;
                // The stored flag is updated only when it contradicts the config. Example: stored
                // can-load is true and disable_load_dex_opt is 1, so both are true, false is
                // saved, and loadDecOpt flips for the log below.
                if (loadDecOpt == disableLoadDexOpt) {
                    saveCanLoadDexOpt(disableLoadDexOpt ? false : true);
                    loadDecOpt = !loadDecOpt;
                }
            }

            if (json.has("disable_abtest")) {
                disableAbtest = json.optInt("disable_abtest") == 1;
                // Also persisted, so the value survives into later sessions.
                SpHelper.putBoolean(UPAdsSdk.getContext().getApplicationContext(), UPAdsSdk.KEY_ADS_ABTEST_DISENALBE, disableAbtest);
            }

            if (json.has("optimize")) {
                optimize = json.optInt("optimize") == 1;
            }
            // enable app report control
            if (json.has("disable_app_report")) {
                appReportEnabled = json.optInt("disable_app_report") != 1;
            }
            if (json.has("disable_always_report")) {
                disableAlwaysReport = json.optInt("disable_always_report") == 1;
            }
            if (json.has("cdn_img")) cdnImg = json.optInt("cdn_img") == 1;
            // Reset on every parse, so a config without the key turns the check off.
            qxxyTraceCheck = false;
            if (json.has("qxxy_trace_check")) {
                // 字段可能是字符串也可能是数字, 仅 "1" 表示开启
                qxxyTraceCheck = json.optString("qxxy_trace_check") != null ? json.optString("qxxy_trace_check").equals("1") : json.optInt("qxxy_trace_check") == 1;
            }

            if (json.has("online_debug_report")) {
                // Only a value that reads as 1 turns event reporting on: numbers or numeric
                // strings equal to 0 or 1 are decided directly, and any other value is compared as
                // the string "1".
                int value = json.optInt("online_debug_report");
                boolean isDebugEnable = false;
                if (value == 1 || value == 0) isDebugEnable = value == 1;
                else {
                    String valueStr = json.optString("online_debug_report");
                    if (valueStr != null) {
                        isDebugEnable = valueStr.equals("1");
                    }
                }
                EventReporter.setEnabled(isDebugEnable);
            }

            // Pay reporting is bound only while event reporting is on after this parse.
            if (EventReporter.isEnabled())
                initPayReporting();
            // Summary of the switches after this parse, logged only when logging is enabled.
            Logger.info("xxxx: ============================================================");
            Logger.info("xxxx:  SDK Flavor is: studio");
            Logger.info("xxxx:  解释是否开始线程延时加载的功能: " + (optimize ? "open" : "close"));
            Logger.info("xxxx:  禁用qxxy强检查参数的功能: " + (qxxyTraceCheck ? "open" : "close"));
            Logger.info("xxxx:  是否可以根据config加载dex: " + (loadDecOpt ? "open" : "close"));
            Logger.info("xxxx:  是否自动加载exampleco广告: " + (autoLoadAds ? "是" : "否"));
            Logger.info("xxxx:  是否开启OnlineDebugReport: " + (EventReporter.isEnabled() ? "是" : "否"));
            Logger.info("xxxx:  enableCallAuctionS3: " + (enableCallAuctionS3 ? "是" : "否"));
            Logger.info("xxxx:  enableCallAuction: " + (enableCallAuction ? "是" : "否"));
            Logger.info("xxxx:  enableCallAuctionS3Inter: " + (enableCallAuctionS3Inter ? "是" : "否"));
            Logger.info("xxxx:  enableCallAuctionInter: " + (enableCallAuctionInter ? "是" : "否"));
            Logger.info("xxxx:  enableBiddingLogic: " + (enableBiddingLogic? "是" : "否"));
            Logger.info("xxxx: ============================================================");

            Logger.debug("开始解析互推资源下载配置");
            if (json.has("inner_ads_resource")) {
                String resource = json.optString("inner_ads_resource");
                // Resource URL, size and md5 are stored separately; the download itself starts at
                // the end of the parse.
                settings.setInnerAdsResource(resource);
            }
            if (json.has("inner_ads_resource_size")) {
                long size = json.optLong("inner_ads_resource_size");
                settings.setInnerAdsResourceSize(size);
            }
            if (json.has("inner_ads_resource_md5")) {
                String md5 = json.optString("inner_ads_resource_md5");
                settings.setInnerAdsResourceMd5(md5);
            }

            Logger.debug("开始解析互推资源内容配置");
            if (json.has("inner_ads_list")) {
                JSONArray array = json.optJSONArray("inner_ads_list");
                if (array != null && array.length() > 0) {
                    // Each element becomes one slot; a non-object element throws and ends the
                    // parse through the outer catch, leaving earlier inner ads unchanged.
                    ArrayList<AdSlot2> list = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = (JSONObject) array.get(i);
                        AdSlot2 slot = new AdSlot2();
                        slot.id = item.optString("id");
                        slot.imgH = item.optString("img_h");
                        slot.imgHSize = item.optLong("img_h_size");
                        slot.imgHMd5 = item.optString("img_h_md5");
                        slot.imgV = item.optString("img_v");
                        slot.imgVSize = item.optLong("img_v_size");
                        slot.imgVMd5 = item.optString("img_v_md5");
                        slot.button = item.optString("button");
                        slot.buttonSize = item.optLong("button_size");
                        slot.buttonMd5 = item.optString("button_md5");
                        slot.icon = item.optString("icon");
                        slot.title = item.optString("title");
                        slot.desc = item.optString("desc");
                        slot.packageName = item.optString("package_name");
                        slot.marketUrl = item.optString("market_url");
                        slot.weight = item.optInt("weight");
                        slot.minTime = item.optInt("min_time");
                        slot.closePos = item.optString("close_pos");
                        slot.cType = item.optInt("c_type");
                        slot.clickCallback = item.optString("click_callback");

                        list.add(slot);
                    }
                    // Replaced only when the array has at least one element; an empty array keeps
                    // the previous list.
                    settings.setInnerAds(list);
                }
            }

            Logger.debug("开始解析失败重试配置");
            if (json.has("retry_times")) {
                JSONObject retryConfig = json.optJSONObject("retry_times");
                if (retryConfig != null) {
                    int times = retryConfig.optInt("times");
                    settings.setRetryTimes(times);
                    if (retryConfig.has("limit")) {
                        JSONArray retryDelay = retryConfig.optJSONArray("limit");
                        if (retryDelay != null) {
                            // One delay per retry, in milliseconds; a short limit array repeats
                            // its last value. Example: times 3 and limit [5,10] give 5000, 10000,
                            // 10000. With times above 0 and an empty limit array the read throws,
                            // ending the parse.
                            long[] limits = new long[times];
                            for (int i = 0; i < times; i++) {
                                limits[i] = retryDelay.getLong(Math.min(i, retryDelay.length() - 1)) * 1000;
                            }
                            settings.setRetryLimits(limits);
                        }
                    }
                }
            }
            //延迟加载配置解析
            Logger.debug("开始解析延迟加载配置");
            if (json.has("delay_loading")) {
                JSONObject delayLoadConfig = json.optJSONObject("delay_loading");
                if (delayLoadConfig != null) {
                    // Values are passed on as read, with no unit conversion; a missing type reads
                    // as 0.
                    settings.setDelayLoading(AdType.BANNER, delayLoadConfig.optLong("banner"));
                    settings.setDelayLoading(AdType.RECTANGLE, delayLoadConfig.optLong("rectangle"));
                    settings.setDelayLoading(AdType.INTERSTITIAL, delayLoadConfig.optLong("interstitial"));
                    settings.setDelayLoading(AdType.REWARDVIDEO, delayLoadConfig.optLong("rewarded_video"));
                    settings.setDelayLoading(AdType.EXIT, delayLoadConfig.optLong("exit_ads"));
                    settings.setDelayLoading(AdType.ICON, delayLoadConfig.optLong("icon_ads"));
                }
            }

            // 各广告位的广告配置
            Logger.debug("开始解析广告配置");
            if (json.has("ads_config")) {
                JSONObject adsConfig = json.optJSONObject("ads_config");
                if (adsConfig != null) {
                    // A fresh map is assigned before filling, so positions of the previous config
                    // disappear; getters called during the parse see the new map as it fills. The
                    // maps are replaced only when ads_config is an object.
                    bannerConfigs = new ConcurrentHashMap<>();
                    if (adsConfig.has("banner")) {
                        JSONObject item = adsConfig.optJSONObject("banner");
                        if (item != null) resolveBannerConfig(AdType.BANNER, item, allAffs);
                    }
                    if (adsConfig.has("rectangle")) {
                        JSONObject item = adsConfig.optJSONObject("rectangle");
                        if (item != null) resolveBannerConfig(AdType.RECTANGLE, item, allAffs);
                    }

                    // Replaced even when the interstitial section is absent, which leaves no
                    // interstitial positions.
                    interstitialConfigs = new ConcurrentHashMap<>();
                    if (adsConfig.has("interstitial")) {
                        JSONObject item = adsConfig.optJSONObject("interstitial");
                        if (item != null) resolveInterstitialConfig(item, allAffs);
                    }

                    exitConfigs = new ConcurrentHashMap<>();
                    if (adsConfig.has("exit_ads")) {
                        JSONObject item = adsConfig.optJSONObject("exit_ads");
                        if (item != null) resolveExitConfig(item, allAffs);
                    }

                    rewardedVideoConfigs = new ConcurrentHashMap<>();
                    if (adsConfig.has("rewarded_video")) {
                        JSONObject item = adsConfig.optJSONObject("rewarded_video");
                        if (item != null) resolveRewardedVideoConfig(item, allAffs);
                    }
                }
            }

            // 更多应用墙的配置
            Logger.debug("开始解析应用墙配置");
            if (json.has("more_list")) {
                // 仅取第一个
                JSONArray array = json.optJSONArray("more_list");
                if (array != null && array.length() > 0) {
                    // Only the first wall entry is used; later entries are ignored.
                    JSONObject listItem = array.getJSONObject(0);
                    settings.setMoreListTagName(listItem.optString("tag_name"));
                    settings.setMoreListUrl(listItem.optString("url"));
                }
            }

            // aws配置
            Logger.debug("开始解析aws配置");
            if (json.has("aws_config")) {
                // If aws_config is not an object, awsJson is null and the next line throws, ending
                // the parse there.
                JSONObject awsJson = json.optJSONObject("aws_config");
                aws.bucket = awsJson.optString("aws_bucket");
                aws.path = awsJson.optString("aws_path");
                aws.key = awsJson.optString("aws_key");
                aws.policy = awsJson.optString("aws_policy");
                aws.signature = awsJson.optString("aws_signature");
            }

            //根据配置下载互推资源
            Logger.debug("根据配置开始下载资源");
            // Downloads start only when a non-empty resource URL came with this config.
            if (json.has("inner_ads_resource") && !TextUtils.isEmpty(json.optString("inner_ads_resource"))) {
                ResDownloadManager.getInstance().syncResources();
            }
        } catch (Throwable tx) {
            Logger.exception("配置解析时发现异常", tx);
            TrackingHelper.build().error("OnlineConfig resolveConfig: " + tx.getMessage());
        } finally {
            // Runs even after an exception, so configResolved is true and stale ads are pruned for
            // every parse attempt.
            configResolved = true;
            LoadManager.getInstance().removeStaleAds();
        }
        return allAffs;
    }

    /**
     * Meant for use with auto loading off: preloads at most once. When no position is known yet,
     * it sets preloadPending so preloadIfEnabled runs the preload after the next parse.
     */
    public void tryPreload() {
        if (autoLoadAds || preloaded) return;
        if (hasAdConfigs()) {
            preloadAds();
        } else {
            preloadPending = true;
        }
    }

    /**
     * Preloads every interstitial, exit and rewarded video position on the worker pool; banner
     * positions are not preloaded here. The flags are set first, so tryPreload and
     * preloadIfEnabled treat the preload as done even if a strategy throws.
     */
    public void preloadAds() {
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    preloaded = true;
                    preloadPending = false;
                    // Starts the five-minute clock used by reloadAds.
                    lastReloadTime = SystemClock.elapsedRealtime();

                    if (interstitialConfigs != null && interstitialConfigs.size() > 0) {
                        for (BootConfigItem adConfig : interstitialConfigs.values()) {
                            RequestStrategyFactory.create(adConfig).preload(UPAdsSdk.getContext());
                        }
                    }

                    if (exitConfigs != null && exitConfigs.size() > 0) {
                        for (ExitConfig adConfig : exitConfigs.values()) {
                            RequestStrategyFactory.create(adConfig).preload(UPAdsSdk.getContext());
                        }
                    }

                    if (rewardedVideoConfigs != null && rewardedVideoConfigs.size() > 0) {
                        for (AdPositionConfig adConfig : rewardedVideoConfigs.values()) {
                            RequestStrategyFactory.create(adConfig).preload(UPAdsSdk.getContext());
                        }
                    }

                } catch (Throwable tx) {
                    // One failing position stops the remaining ones in this pass.
                    tx.printStackTrace();
                    Logger.error(tx.getMessage());
                    TrackingHelper.build().error("OnlineConfig preLoadAds: " + tx.getMessage());
                }
            }
        });
    }

    /**
     * Keys are the ad type, an underscore and the position name (local_default under the built-in
     * config); an unknown key gives null.
     */
    public BannerConfig getBannerConfig(String key) {
        return bannerConfigs.get(key);
    }

    public BootConfigItem getInterstitialConfig(String key) {
        return interstitialConfigs.get(key);
    }

    public ExitConfig getExitConfig(String key) {
        return exitConfigs.get(key);
    }

    public AdPositionConfig getRewardedVideoConfig(String key) {
        return rewardedVideoConfigs.get(key);
    }

    /**
     * Returns the live map; resolveConfig assigns a new one on each parse that has ads_config, so
     * a held reference can go out of date.
     */
    public Map<String, BootConfigItem> getInterstitialConfigs() {
        return interstitialConfigs;
    }

    /**
     * Delegates to reloadAds, which ignores calls made within five minutes of the last load.
     */
    public void reloadAdsIfDue() {
        reloadAds();
    }

    /*保存本地数据信息*/
    private void saveLocalDataInfo() {
        try {
            // LocalDataHelper supplies the lines; they are written into the app's files directory.
            Context applicationContext = UPAdsSdk.getContext().getApplicationContext();
            ArrayList<String> dataTextList = LocalDataHelper.getDataList(applicationContext);

            /*数据文件存放目录*/
            File dataDir = new File(applicationContext.getFilesDir(), "data_local_ad_info_text");
            if (!dataDir.exists()) dataDir.mkdirs();

            /*数据信息存放文件*/
            File dataInfoFile = new File(dataDir, "local_data_info");
            // Written only once: an existing file returns here, while an empty data list writes
            // nothing, so a later call tries again.
            if (dataInfoFile.exists()) {
                return;
            }

            if (dataTextList != null && dataTextList.size() > 0) {
                ArrayList<String> lines = new ArrayList<>();
                for (String dataText : dataTextList) {
                    // Each entry ends with CRLF, one per line.
                    lines.add(dataText + "\r\n");
                }
                FileReadUtil.saveListStringAsText(lines, dataInfoFile);
            }
        } catch (Throwable tx) {
            // Failures are printed only; callers carry on.
            tx.printStackTrace();
        }
    }

    private void setOpenReporting(boolean isOpen) {
        // Stored in UpBaseSdk, so it applies SDK-wide, not only to this class.
        UpBaseSdk.setIsOpenReporting(isOpen);
    }

    private void setDebugMode(long logLevel) {
        // Any level above 0 enables both the logger and analytics debug mode.
        Logger.setEnabled(logLevel > 0);
        AnalysisFacade.enableDebugMode(logLevel > 0);
    }

    /**
     * True when any position map has an entry; banner positions count here even though preloadAds
     * does not preload them.
     */
    private boolean hasAdConfigs() {
        return bannerConfigs.size() > 0
                || interstitialConfigs.size() > 0
                || exitConfigs.size() > 0
                || rewardedVideoConfigs.size() > 0;
    }

    /**
     * Asks the server for its config version and fetches the full config only when it differs.
     * Offline, it only sets waitToCheckVersion for the receiver. A second call while one check
     * runs returns at once.
     */
    private void checkOnlineConfig() {
        Logger.debug("checkOnlineConfig "+(Util.isNetworkAvailable(UPAdsSdk.getContext()) ? "网络已经连接，是否正在运行：" + checkingVersion: "网络不好, 等待网络恢复时自动运行 "));
        if (Util.isNetworkAvailable(UPAdsSdk.getContext())) {
            waitToCheckVersion = false;
        } else {
            waitToCheckVersion = true;
            return;
        }

        if (checkingVersion) return;
        checkingVersion = true;
        Logger.debug("checkOnlineConfig 是否存在延时运行的任务："+(versionRetryTask != null));
        // A queued retry is removed so it does not run a second check after this one.
        if (versionRetryTask != null) {
            Helper.removeOnWorkThread(versionRetryTask);
            versionRetryTask = null;
        }

        AdRequestSender.checkConfigVersion(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.info("checkOnlineConfig 返回成功 ver: " + result + " current ver: " + SettingsManager.getInstance().getVersion());
                // A successful reply resets the retry counter and delay before deciding what to do
                // next.
                versionRetryCount = 0;
                versionRetryDelay = 1;
                checkingVersion = false;
                // Any difference, not only a newer version, triggers a full fetch: server "12"
                // against stored "13" still fetches. An equal version only re-arms the ttl timer.
                if (!result.equals(SettingsManager.getInstance().getVersion())) {
                    Logger.info("checkOnlineConfig 配置版本更新，有新的配置");
                    requestOnlineConfig();
                } else {
                    Logger.info("checkOnlineConfig 没有新的配置");
                    scheduleCheckOnlineConfig(SettingsManager.getInstance().getTtl());
                }
            }

            @Override
            public void onFailed(Exception ex) {
                Logger.warn("checkOnlineConfig 返回失败，原因：" + ex);
                checkingVersion = false;
                // Schedules the next retry; nothing is scheduled after three retries.
                scheduleVersionRetry();
            }
        });

    }

    /**
     * Queues a two-step retry: the first step runs at once on the worker thread and holds
     * checkingVersion, the second runs after versionRetryDelay seconds and checks again. With
     * three failures in a row the waits are 1, 4 and 16 seconds.
     */
    private void scheduleVersionRetry() {
        if (versionRetryCount >= 3) return;
        versionRetryTask = new Runnable() {
            @Override
            public void run() {
                // Held true until the delayed step, so checkOnlineConfig calls in between return
                // without checking.
                checkingVersion = true;
                Helper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        checkingVersion = false;
                        versionRetryTask = null;
                        //判断是否有网
                        if (Util.isNetworkAvailable(UPAdsSdk.getContext())) {
                            waitToCheckVersion = false;
                        } else {
                            // Offline, the retry is not counted; the connectivity receiver resumes
                            // the check.
                            waitToCheckVersion = true;
                            return;
                        }

                        versionRetryCount++;
                        if (versionRetryCount <= 3) {
                            Logger.debug("重试检查版本API，重试次数：" + versionRetryCount);
                            checkOnlineConfig();
                            // Multiplied after the check starts, so the next failure waits four
                            // times as long.
                            versionRetryDelay = versionRetryDelay * 4;
                        } else {
                            //超过3次后, 按配置的ttl定时检查
                            scheduleCheckOnlineConfig(SettingsManager.getInstance().getTtl());
                        }

                    }
                }, versionRetryDelay * 1000);
            }
        };
        Helper.runOnWorkThread(versionRetryTask);
    }

    /**
     * Fetches the full config and parses it. Offline, it only sets needOnlineConfig for the
     * receiver. A call while a fetch runs returns at once, and a direct call removes any queued
     * retry.
     */
    private void requestOnlineConfig() {
        Logger.debug("OnlineConfig "+(Util.isNetworkAvailable(UPAdsSdk.getContext()) ? "开始请求线上的配置，是否正在运行："+requestingConfig : "网络不好增加恢复时的判断标志，是否已经设置："+needOnlineConfig));
        if (Util.isNetworkAvailable(UPAdsSdk.getContext())) {
            needOnlineConfig = false;
        } else {
            needOnlineConfig = true;
            return;
        }

        if (requestingConfig) return;
        HashMap<String, String> params = new HashMap<>();
        // __count carries the retry count, 0 for the first attempt.
        params.put("__count", "" + requestRetryCount);
        TrackingHelper.build().withExtraConfigMap().setKey("_NEW_CFG_DLD").addParams(params).log();
        if (EventReporter.isEnabled())
            ReportLogger.logAttempt("try times: " + requestRetryCount);
        requestingConfig = true;
        if (requestRetryTask != null) {
            Helper.removeOnWorkThread(requestRetryTask);
            requestRetryTask = null;
        }

        AdRequestSender.fetchConfig(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    requestingConfig = false;
                    useLocalDefault = false;
                    // A successful fetch counts as loaded config, so later failures will not fall
                    // back to the built-in default.
                    cacheLoaded = true;
                    Logger.info("OnlineConfig 线上配置请求成功，更新缓存的配置内容，使用线上配置进行解析");
                    // Stamps the fetch time that init compares against one day.
                    SpHelper.putLong(UPAdsSdk.getContext().getApplicationContext(), "key_config_load_mills", System.currentTimeMillis());
                    List<String> affStrs = resolveConfig(result);
                    // saveLocalDataInfo writes only once, so this call does nothing after the
                    // first successful write.
                    saveLocalDataInfo();

                    if (EventReporter.isEnabled())
                        ReportLogger.logSuccess("config is from server");
                    // Uses the stored flag after parsing, which resolveConfig may have changed;
                    // the names list itself is null when dex loading was off at parse start, and
                    // notifyAffNameReady ignores null.
                    if (canLoadDexOpt() || !preloaded) {
                        notifyAffNameReady(affStrs);
                    }
                    preloadIfEnabled();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("__count", "" + requestRetryCount);
                    TrackingHelper.build().withExtraConfigMap().setKey("_NEW_CFG_DLDOK").addParams(params).log();
                    // Reset only after a parse that did not throw out of this block.
                    requestRetryCount = 0;
                    requestRetryDelay = 1;
                }  catch (Throwable tx) {
                    if (EventReporter.isEnabled())
                        ReportLogger.logFailure("resolve config fail, maybe throwable: " + tx);
                    Logger.error(tx.getMessage());
                    TrackingHelper.build().error("OnlineConfig initConfig log2: " + tx.getMessage());
                }
            }

            @Override
            public void onFailed(Exception ex) {
                try {
                    requestingConfig = false;
                    // Only the first failure of a series is tracked; retries are not.
                    if (requestRetryCount == 0) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("__count", "" + requestRetryCount);
                        TrackingHelper.build().setKey("_NEW_CFG_DLDNOK").addParams(params).log();
                    }

                    if (EventReporter.isEnabled())
                        ReportLogger.logFailure("reqest config failed, maybe exception: " + ex);
                    Logger.warn("OnlineConfig 线上配置请求失败");
                    //首次请求失败且没有缓存时, 使用内置默认配置
                    if (!cacheLoaded && requestRetryCount == 0 && !TextUtils.isEmpty(DeviceInfoHelper.getAdsText())) {
                        Logger.info("OnlineConfig 线上配置请求失败，并且没有缓存，使用内置默认配置进行解析");
                        TrackingHelper.build().setKey("_NEW_USED_DEFAULT").log();
                        useLocalDefault = true;
                        String fileTxt = DeviceInfoHelper.getAdsText();
                        // Unlike the cache, the built-in text is decoded with the app key, and
                        // again only its data member is parsed.
                        String decodeStr = UpDecode.decodeTextForString(fileTxt, Helper.getAppKey(UPAdsSdk.getContext()));
                        JSONObject resultJson = new JSONObject(decodeStr);
                        String configData = resultJson.optString("data");
                        // Read before parsing, as in init, because resolveConfig may flip the
                        // stored flag.
                        boolean loadDecOpt = canLoadDexOpt();
                        List<String> affStrs = resolveConfig(configData);
                        if (loadDecOpt || !preloaded) {
                            notifyAffNameReady(affStrs);
                        }
                        preloadIfEnabled();
                    }

                    // Runs after the default-config fallback too, so the server is still retried
                    // up to three times.
                    scheduleConfigRetry();
                } catch (Throwable tx) {
                    Logger.error(tx.getMessage());
                    TrackingHelper.build().error("OnlineConfig initConfig log3: " + tx.getMessage());
                }
            }
        });
    }

    /**
     * Queues one fetch retry after requestRetryDelay seconds. With consecutive failures the waits
     * are 1, 4 and 16 seconds, and no fourth retry is queued.
     */
    private void scheduleConfigRetry() {
        if (requestRetryCount >= 3) return;
        requestRetryTask = new Runnable() {
            @Override
            public void run() {
                requestRetryTask = null;
                //判断是否有网
                if (!Util.isNetworkAvailable(UPAdsSdk.getContext())) {
                    // Offline, the retry is not counted; the connectivity receiver starts the
                    // fetch when the network returns.
                    needOnlineConfig = true;
                    return;
                }

                requestRetryCount++;
                if (requestRetryCount <= 3) {
                    Logger.debug("重试读取线上配置，重试次数：" + requestRetryCount);
                    requestOnlineConfig();
                    // Multiplied after the fetch starts, so the next failure waits four times as
                    // long.
                    requestRetryDelay = requestRetryDelay * 4;
                }
            }
        };
        Helper.runOnWorkThread(requestRetryTask, requestRetryDelay * 1000);
    }

    private void saveCanLoadDexOpt(boolean enabled) {
        Context appContext = UPAdsSdk.getContext().getApplicationContext();
        // Persisted, so the new value applies from the next parse and later sessions.
        SpHelper.putBoolean(appContext,"can_load_dex_opt", enabled);
    }

    public boolean canLoadDexOpt() {
        // Dex loading counts as allowed until a config has stored otherwise.
        return SpHelper.getBooleanWithDefault(UPAdsSdk.getContext().getApplicationContext(), "can_load_dex_opt", true);
    }

    Runnable delayedCheckTask;
    /**
     * Keeps one pending version check: the single runnable is removed before being posted again,
     * so each parse or equal-version reply moves the check ttl ms ahead. A ttl of 0 or less leaves
     * any queued check in place.
     */
    private void scheduleCheckOnlineConfig(long ttl) {
        Logger.debug("定时检查配置版本是否有更新，延迟时间："+ttl);
        if (ttl <= 0 ) return;
        if (delayedCheckTask == null) {
            delayedCheckTask = new Runnable() {
                @Override
                public void run() {
                    checkOnlineConfig();
                }
            };
        } else {
            Helper.removeOnWorkThread(delayedCheckTask);
        }

        Helper.runOnWorkThread(delayedCheckTask, ttl);
    }

    private void preloadIfEnabled() {
        // Preloads after a parse when auto loading is on, a preload was done before, or tryPreload
        // asked for one before any positions existed.
        if (autoLoadAds || preloaded || preloadPending) {
            preloadAds();
        }
    }

    /**
     * Registers once for connectivity broadcasts. On a regained connection it resumes a pending
     * fetch or version check, repreloads and checks CDN images; then, online or not, it tells
     * every network listener the current state.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver != null) return;
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // 网络连接状态或者wifi状态发生变化时的回调
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // 当需要更新的时候才去执行更新
                    if (Util.isNetworkAvailable(UPAdsSdk.getContext())) {
                        Logger.debug("BroadcastReceiver, isNetworkAvailable, needOnlineConfig:"+needOnlineConfig+", waitToCheckOnlineConfig:"+waitToCheckVersion);

                        if (needOnlineConfig) {
                            requestOnlineConfig();
                            // The fetch supersedes a waiting version check, since a successful
                            // parse re-arms the ttl timer.
                            waitToCheckVersion = false;
                        }
                        if (waitToCheckVersion) checkOnlineConfig();

                        // Preloads again only after some parse has finished and when auto loading
                        // is on or a preload was already done.
                        if (configResolved && (autoLoadAds || preloaded)) {
                            preloadAds();
                        }

                        /*参数打开时,才每次网络恢复时检测*/
                        if(cdnImg) LocalDataHelper.checkCdnImages();
                    }
                    List<INetworkListener> listCopy = null;
                    synchronized (networkListeners) {
                        // Copied under the lock so listeners can add or remove themselves during
                        // the callbacks.
                        if (networkListeners.size() > 0) listCopy = new ArrayList<>(networkListeners);
                    }
                    if (listCopy != null && listCopy.size() > 0) {
                        final boolean isAvailable = Util.isNetworkAvailable(UPAdsSdk.getContext());
                        // Wifi is detected by comparing the network type with the exact string
                        // "wifi".
                        final boolean isWifi = "wifi".equals(DeviceInfoHelper.getNetWorkType(UPAdsSdk.getContext()));
                        for (INetworkListener l : listCopy) {
                            l.onNetworkChanged(isAvailable, isWifi);
                        }
                    }

                }
            }
        };

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        UPAdsSdk.getContext().getApplicationContext().registerReceiver(networkReceiver, mFilter);
    }

    /**
     * Loads interstitial and rewarded video positions again at most once every five minutes, and
     * only when auto loading is on or a preload happened. The first call with no earlier preload
     * only starts the clock.
     */
    private void reloadAds() {
        if (interstitialConfigs.size() == 0 && rewardedVideoConfigs.size() == 0) return;
        if (!autoLoadAds && !preloaded) return;
        if (lastReloadTime == 0) lastReloadTime = SystemClock.elapsedRealtime();
        // Example: 301,000 ms since the last load exceeds 300,000, so a reload runs and the clock
        // restarts; at 200,000 ms only the elapsed time is logged.
        if (SystemClock.elapsedRealtime() - lastReloadTime > (5 * 60 * 1000L)) {
            lastReloadTime = SystemClock.elapsedRealtime();
            Helper.runInWorkThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.debug("-----------------------------------");
                        Logger.debug("|   OnlineConfig reloadRunnable   |");
                        Logger.debug("-----------------------------------");
                        if (interstitialConfigs != null && interstitialConfigs.size() > 0) {
                            for (BootConfigItem adConfig : interstitialConfigs.values()) {
                                // Uses load rather than preload; one failing position stops the
                                // remaining ones in this pass.
                                RequestStrategyFactory.create(adConfig).load(UPAdsSdk.getContext());
                            }
                        }

                        if (rewardedVideoConfigs != null && rewardedVideoConfigs.size() > 0) {
                            for (AdPositionConfig adConfig : rewardedVideoConfigs.values()) {
                                RequestStrategyFactory.create(adConfig).load(UPAdsSdk.getContext());
                            }
                        }

                    } catch (Throwable tx) {
                        Logger.error(tx.getMessage());
                        TrackingHelper.build().error("OnlineConfig reloadRunnable: " + tx.getMessage());
                    }
                }
            });
        } else {
            Logger.debug("-------------------------------------------");
            Logger.debug("|  reloadRunnable left time(ms): " + (SystemClock.elapsedRealtime() - lastReloadTime));
            Logger.debug("-------------------------------------------");
        }
    }

    /**
     * Looks up two payment classes by name; if either is absent the lookup throws and is printed,
     * so the binding happens only when both exist and event reporting is on.
     */
    private void initPayReporting() {
        try {
            Class holaPayClass = Class.forName("com.hola.pay.HolaPay");
            Class listenerClass = Class.forName("com.hola.pay.PlayReportListener");
            if (listenerClass != null && holaPayClass != null) {
                if (EventReporter.isEnabled())
                    PlayReportBinder.bindPlayReport(holaPayClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdSdkEventListener(IAdSdkEventListener l) {
        // Only one listener is kept; a later call replaces it.
        adSdkEventListener = l;
    }

    public void addNetworkListener(INetworkListener l) {
        // Duplicates are ignored, so a listener is called once per broadcast.
        synchronized (networkListeners) {
            if (!networkListeners.contains(l)) {
                networkListeners.add(l);
            }
        }
    }

    public void removeNetworkListener(INetworkListener l) {
        synchronized (networkListeners) {
            if (networkListeners.contains(l)) {
                networkListeners.remove(l);
            }
        }
    }

    public void setConfigAffListener(ConfigAffListener l) {
        this.configAffListener = l;
    }

    /**
     * Logs the SDK-init event on the worker pool. For the foreign flavor it first polls every 100
     * ms, up to about 2 seconds (about 20 polls), for a non-empty __gaid in the config map, then
     * logs even if none arrived.
     */
    public void reportConfigLoad() {
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (UpBaseSdk.baseFlavorIsForeign()) {
                        //check gaid loaded
                        long startTime = System.currentTimeMillis();
                        boolean ready = !TextUtils.isEmpty(TrackingHelper.CONFIG_MAP.get("__gaid"));
                        while (!ready && System.currentTimeMillis() - startTime < 2000L) {
                            ready = !TextUtils.isEmpty(TrackingHelper.CONFIG_MAP.get("__gaid"));
                            try { Thread.sleep(100);} catch (InterruptedException e) {}
                        }
                    }

                    TrackingHelper.build().withExtraConfigMap().setKey("_NEW_SDK_INIT").log();
                } catch (Throwable tx) {
                    // 避免不可控的异常影响到业务
                }
            }
        });
    }

    private void notifyAdSdkLaunch(Context context) {
        // Does nothing unless an S3 auction flag is on; adSdkLaunched is set only when a listener
        // actually received the call.
        if (!enableCallAuctionS3 && !enableCallAuctionS3Inter) return;
        if (adSdkEventListener != null) {
            adSdkEventListener.onAdSdkLaunch(context);
            adSdkLaunched = true;
        }
    }

    private void notifyAdSdkBindAff(String affName) {
        // Forwarded only after a successful launch call and while an S3 flag is on.
        if ((enableCallAuctionS3 || enableCallAuctionS3Inter)
                && adSdkLaunched && adSdkEventListener != null) {
            adSdkEventListener.onAdSdkBindAff(affName);
        }
    }

    public void notifyAdSdkCheck(Map<String, Object> intentMap, Object ad) {
        // Same gate as the bind call; otherwise the check is dropped silently.
        if ((enableCallAuctionS3 || enableCallAuctionS3Inter)
                && adSdkLaunched && adSdkEventListener != null) {
            adSdkEventListener.onAdSdkCheck(intentMap, ad);
        }
    }

    public String getAdSdkCheckId(String bidderName) {
        // Returns null whenever the gate is closed, so callers must accept null.
        if ((enableCallAuctionS3 || enableCallAuctionS3Inter)
                && adSdkLaunched && adSdkEventListener != null) {
            return adSdkEventListener.getAdSdkCheckId(bidderName);
        }
        return null;
    }

    /**
     * Ignores a null list, which is what resolveConfig returns when dex loading was off at parse
     * start. When the config disables dex loading, the listener gets null instead of the names,
     * but the count still grows.
     */
    private void notifyAffNameReady(List<String> affNames) {
        if (affNames == null) return;
        if (configAffListener != null) {
            affNameReadyCount++;
            configAffListener.onAffNameReady(disableLoadDexOpt ? null : affNames, affNameReadyCount);
        }
    }

    public void addBannerConfigLoadListener(BannerAd.BannerConfigLoadListener listener) {
        // Listeners wait until the next banner or rectangle parse, which calls and then removes
        // them.
        bannerConfigLoadListeners.add(listener);
    }

    /**
     * Announces each supported network name for bidding; names AdConfigChecker rejects are
     * skipped, and nothing is sent unless an S3 flag is on and the launch call succeeded.
     */
    public void notifyAffsLoaded(List<String> affs) {
        if (!enableCallAuctionS3 && !enableCallAuctionS3Inter) return;
        if (affs == null || affs.size() <=0) return;
        for (String affName : affs) {
            if (!AdConfigChecker.isSupported(affName)) continue;
            notifyAdSdkBindAff(affName);
        }
    }

    private void invokeZuInit() {
        try {
            // Reflective call with a null target; any failure is printed and init carries on.
            ReflectionUtils.invokeMethod(null, "com.up.ads.g.zu", "c");
        } catch (Throwable tx) {
            tx.printStackTrace();
        }
    }

    /**
     * allAffs is null when the config disables dex loading; loadCount starts at 1 and grows by one
     * with each delivery.
     */
    public interface ConfigAffListener {
        void onAffNameReady(List<String> allAffs, int loadCount);
    }
}
