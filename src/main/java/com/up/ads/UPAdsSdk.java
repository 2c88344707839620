/*
 * Starts the ad SDK once per process. Both init overloads first decide whether the device counts
 * as foreign. That comes from a zone the caller chooses, from a value stored earlier under
 * KEY_ADS_GLOBAL_ZONE_FOREIGN, or from an IP lookup that can wait for connectivity through a
 * broadcast receiver. initSdk then records the zone, starts UpBaseSdk and the online config, and
 * loads ad bundles either when the config reports its network names or at once on a worker thread.
 * Shared static state is the application context, a weak reference to the latest Activity, and
 * sInitTimestamp, whose non-zero value marks the SDK as started. The class also stores and reports
 * the user's privacy-consent status and fetches ABTest configs, which return early until init has
 * set the context.
 */
package com.up.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.up.ads.bundle.AdBundleLoader;
import com.up.ads.cache.AdCacheLoader;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.reporter.EventLogger;
import com.up.ads.reporter.EventReporter;
import com.up.ads.request.AbtRequester;
import com.up.ads.request.AccessPrivacyRequester;
import com.up.ads.request.AdRequestSender;
import com.up.ads.request.callback.Callback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.SpHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.tool.analytics.AnalysisFacade;
import com.up.ads.unity.BaseProxy;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;
import com.up.channel.Util;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class UPAdsSdk {

    /**
     * Passed to Logger.setTag by both init overloads, and used for the warning logged when init
     * gets a non-Activity context.
     */
    private static String TAG = "AdsSdk_3006.4";

    /**
     * 广告服务器区域
     */
    public enum UPAdsGlobalZone {

        /**
         * 国外广告数据
         */
        UPAdsGlobalZoneForeign,
        /**
         * 国内广告数据
         */
        UPAdsGlobalZoneDomestic,
        /**
         * 根据ip自动判断使用远程国外还是国内数据
         */
        UPAdsGlobalZoneAuto
    }

    /**
     * Preference key whose presence means the zone is already decided; its boolean value is true
     * for foreign. The explicit zones overwrite it, and the IP lookup writes its result, or true
     * when the lookup fails.
     */
    private static final String KEY_ADS_GLOBAL_ZONE_FOREIGN = "KEY_ADS_GLOBAL_ZONE_FOREIGN".toLowerCase();

    // Abtest 的本地开关
    public static final String KEY_ADS_ABTEST_DISENALBE = "KEY_ADS_ABTEST_DISENALBE".toLowerCase();

    /**
     * Application context set by both init overloads. getContext falls back to it when no live
     * Activity is held, and the ABTest methods treat null here as not initialized.
     */
    private static Context sContext;

    private static boolean sIsDebuggable = false;
    private static String sManifestPackageName;
    /**
     * initSdk overwrites this on every call, even after the SDK has started, so it follows the
     * latest zone decision; it defaults to foreign.
     */
    public static boolean sIsIpForeign = true;
    /**
     * Set only by the zone-taking init when it receives an Activity, and never reset to false.
     */
    public static boolean sInitWithActivity = false;
    /**
     * Zero until initSdk first runs, then the start time in milliseconds; isInited tests it, and
     * the worker path logs the time elapsed since it.
     */
    protected static long sInitTimestamp;
    /**
     * Held weakly so a finished Activity can be collected; getContext checks that the referent is
     * still alive before returning it.
     */
    private static WeakReference<Activity> mActivity;

    public static void setDebuggable(boolean isDebug) {
        sIsDebuggable = isDebug;
        // UpBaseSdk reads this flag only during its first init, so it must be set before init to
        // reach AnalysisFacade.
        UpBaseSdk.setDebuggable(sIsDebuggable);
    }

    public static boolean isDebuggable() {
        return sIsDebuggable;
    }

    public static String getManifestPackageName() {
        return sManifestPackageName;
    }

    public static void setManifestPackageName(String manifestPackageName) {
        sManifestPackageName = manifestPackageName;
    }

    public static boolean isInited() {
        return sInitTimestamp > 0;
    }

    public static long getInitTimestamp() {
        return sInitTimestamp;
    }

    /**
     * Non-null only while the auto-zone path waits for connectivity; unregistReceiver clears it
     * once the IP lookup has finished.
     */
    private static BroadcastReceiver mReceiver = null;

    /**
     * Auto-zone entry point. With a stored zone it starts the SDK at once; otherwise it looks up
     * the IP location now if online, or registers a receiver that retries the lookup when the
     * network comes up.
     */
    public static void init(Context context) {
        Logger.setTag(TAG);
        sContext = context.getApplicationContext();
        if (!SpHelper.contains(context, KEY_ADS_GLOBAL_ZONE_FOREIGN)) {
            if (Util.isNetworkAvailable(context)) {
                checkIpLocation(context);
            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context1, Intent intent) {
                        String action = intent.getAction();
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            // Availability is checked through getContext rather than the
                            // broadcast's context. checkIpLocation checks the stored key again, so
                            // a broadcast after a result is stored goes straight to initSdk, which
                            // returns early once the SDK has started.
                            if (Util.isNetworkAvailable(getContext())) {
                                checkIpLocation(context1);
                            }
                        }
                    }
                };
                // sContext was set above, so getContext cannot return null here; registering on
                // the application context matches the context that unregistReceiver uses.
                getContext().getApplicationContext().registerReceiver(mReceiver, filter);
            }
        } else {
            boolean ipIsForeign = SpHelper.getBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN);
            initSdk(context, ipIsForeign);
        }
    }

    /**
     * A null activity is ignored, so the previous reference is kept. A rewarded video's show
     * hands in the Activity it is asked from.
     */
    public static void setActivity(Activity activity) {
        if (activity != null) {
            if (mActivity != null) {
                mActivity.clear();
            }
            mActivity = new WeakReference<>(activity);
        }
    }

    /**
     * Keeps the Activity when one is given, then dispatches on the zone. Auto defers to
     * init(Context), while Foreign and Domestic store the choice, replacing any earlier one, and
     * start the SDK at once. A null zone matches no branch, so only the context fields are set.
     */
    public static void init(final Context context, UPAdsGlobalZone globalZone) {

        Logger.setTag(TAG);

        if (context instanceof Activity) {
            // The reference is replaced outright, whereas setActivity clears the old reference
            // first.
            mActivity = new WeakReference<>((Activity) context);
            sInitWithActivity = true;
        } else {
            Log.w(TAG, "Please init with activity ", null);
        }

        sContext = context.getApplicationContext();

        if (globalZone == UPAdsGlobalZone.UPAdsGlobalZoneAuto) {
            init(context);
        }

        if (globalZone == UPAdsGlobalZone.UPAdsGlobalZoneForeign) {
            SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, true);
            initSdk(context, true);
        }

        if (globalZone == UPAdsGlobalZone.UPAdsGlobalZoneDomestic) {
            SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, false);
            initSdk(context, false);
        }
    }

    /**
     * Requests the IP location only while no zone is stored. Either outcome stores the result,
     * removes the connectivity receiver and calls initSdk.
     */
    private static void checkIpLocation(final Context context) {
        if (!SpHelper.contains(context, KEY_ADS_GLOBAL_ZONE_FOREIGN)) {
            AdRequestSender.requestIpLocation(new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, result);
                    unregistReceiver();
                    initSdk(context, result);
                }

                @Override
                public void onFailed(Exception e) {
                    // A failed lookup counts as foreign, which matches the default of
                    // sIsIpForeign.
                    SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, true);
                    unregistReceiver();
                    initSdk(context, true);
                }
            });
        } else {
            boolean ipIsForeign = SpHelper.getBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN);
            initSdk(context, ipIsForeign);
        }
    }

    /**
     * Any exception from unregistering is ignored and the field is cleared regardless, so a second
     * call does nothing.
     */
    private static void unregistReceiver() {
        if (mReceiver != null) {
            try {
                // 与注册时使用同一个 Application Context
                getContext().getApplicationContext().unregisterReceiver(mReceiver);
            } catch (Throwable ignored) {
            }
            mReceiver = null;
        }
    }

    /**
     * Receives the consent outcome from notifyAccessPrivacyInfoStatus, either at once from the
     * stored status or after the notice Activity reports the user's choice.
     */
    public interface UPAccessPrivacyInfoStatusCallBack {

        /**
         * 用户已经同意接受访问隐私信息权限，即同意接受精准广告。
         */
        void onAccessPrivacyInfoAccepted();

        /**
         * 用户定义访问隐私信息权限，即用户修改了App默认的设置条款，App将接受用户定义权限设置。
         */
        void onAccessPrivacyInfoDefined();
    }

    /**
     * 欧盟用户检测回调
     */
    public interface UPEuropeanUnionUserCheckCallBack {

        /**
         * 欧盟用户检测回调
         *
         * @param euroUnionUser :true 欧盟用户;false 非欧盟用户
         **/
        void isEuropeanUnionUser(boolean euroUnionUser);
    }

    /**
     * 初始化用户访问隐私信息状态
     */
    public static void initAccessPrivacyInfoStatus(Context context) {
        AccessPrivacyRequester.init(context);
    }

    /**
     * 获取用户访问隐私信息状态
     *
     * @param context
     * @return 用户访问隐私信息状态
     */
    public static AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context) {
        // Converts the stored int with the enum's valueOf; this is the same ordinal that
        // updateAccessPrivacyInfoStatus writes.
        return AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.valueOf(SpHelper.getInt(context, "key_gdpr_status"));
    }

    /**
     * 通知用户隐私权限访问status
     */
    public static void notifyAccessPrivacyInfoStatus(final Context context, final UPAccessPrivacyInfoStatusCallBack callback) {

        // The stored int is compared against enum ordinals. A value that matches none of the three
        // cases does nothing, and the callback is never called.
        final int status = SpHelper.getInt(context, "key_gdpr_status");
        if (status == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal()) {
            // 用户接受用户隐私权限服务条款
            if (callback != null) {
                callback.onAccessPrivacyInfoAccepted();
            }
        } else if (status == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined.ordinal()) {
            // 用户自定义用户隐私权限服务条款
            if (callback != null) {
                callback.onAccessPrivacyInfoDefined();
            }
        } else if (status == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown.ordinal()) {
            // 展示通知页面
            UPAccessPrivacyInfoNotifyActivity.setStatusCallback(new UPAccessPrivacyInfoStatusCallBack() {
                @Override
                public void onAccessPrivacyInfoAccepted() {
                    updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                    if (callback != null) {
                        callback.onAccessPrivacyInfoAccepted();
                    }
                }

                @Override
                public void onAccessPrivacyInfoDefined() {
                    updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                    if (callback != null) {
                        callback.onAccessPrivacyInfoDefined();
                    }
                }
            });

            Intent intent = new Intent(context, UPAccessPrivacyInfoNotifyActivity.class);
            // NEW_TASK is required because the context may be the application context rather than
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * @param status
     * @Des 用户访问隐私权限状态
     */
    public static void updateAccessPrivacyInfoStatus(final Context context,
                                                     final AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum status) {
        // The old status is read before the write so the change test below compares against the
        // previous value.
        int localStatus = SpHelper.getInt(context, "key_gdpr_status");
        SpHelper.putInt(context, "key_gdpr_status", status.ordinal());
        Log.i("==> xxx", "updateAccessPrivacyInfoStatus: " + status.ordinal());
        // The restrictions for the Defined status run on every call, even when the stored status
        // was already Defined.
        if (status == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined) {
            // 用户定义了隐私权限设置信息，禁止 SDK 收集非必要信息，其他渠道信息。
            TrackingHelper.removePrivacyInfoConfigDefined();
            AnalysisFacade.disablePrivacyInfo();
        }
        // Reports only when the status actually changed, before or after the SDK's start.
        if (localStatus != status.ordinal()) {
            AccessPrivacyInfoManager.init(context);
            // The report runs on the worker pool, off the calling thread; status is final so the
            // Runnable can capture it.
            Helper.runInWorkThreadPool(new Runnable() {
                @Override
                public void run() {
                    AccessPrivacyRequester.reportStatus(context, status.ordinal());
                }
            });
        }
    }

    /**
     * 检查是否欧盟用户
     *
     * @param context
     */
    public static void isEuropeanUnionUser(Context context, UPEuropeanUnionUserCheckCallBack euroUserCallBack) {
        AccessPrivacyRequester.checkEuropeanUnion(context, euroUserCallBack);
    }

    /**
     * Only the first call does the work; later calls just update sIsIpForeign. The timestamp is
     * set before the online config starts, so isInited is already true while the config loads.
     * When dex loading is allowed, a listener waits for the network names and does the bundle
     * setup; otherwise the same setup runs at once on a worker thread.
     */
    private static void initSdk(final Context context, boolean ipIsForeign) {
        sIsIpForeign = ipIsForeign;

        if (sInitTimestamp > 0) {
            Logger.debug("UPAdsSdk已经进行过初始化");
            return;
        }
        Logger.info("UPAdsSdk init is called");

        UpBaseSdk.init(context, ipIsForeign);

        // These are added after UpBaseSdk.init, which creates the tracking config maps they go
        // into.
        TrackingHelper.addToConfigMap("__sdk_ver", "3006");
        TrackingHelper.addToConfigMap("__sub_ver", "3006.4");
        TrackingHelper.addToExtraConfigMap("__env", "1");
        sInitTimestamp = System.currentTimeMillis();

        boolean canLoadDexByConfigAffName = OnlineConfig.getInstance().canLoadDexOpt();

        Logger.error("xxx ====> DEXLOADER : true");
        Logger.error("xxx ====> canLoadDexByConfigAffName   : " + canLoadDexByConfigAffName);

        if (canLoadDexByConfigAffName) {
            // Bundle loading and notifyAffsLoaded run on every call of this listener. The ABTest
            // fetch and the image-cache preload run only when loadCount is 1.
            OnlineConfig.ConfigAffListener configAffListener = new OnlineConfig.ConfigAffListener() {
                @Override
                public void onAffNameReady(List<String> affNames, int loadCount) {

                    AdBundleLoader.init(sContext);

                    // When Gson support is missing and any name contains vungle, support_gson27 is
                    // inserted at index 0, at most once. For example, ["vungle_a", "b"] becomes
                    // ["support_gson27", "vungle_a", "b"]. The list passed in is changed in place.
                    if (affNames != null && !AdConfigChecker.isGsonSupported()) {
                        boolean hasVungle = false;
                        for (String affName : affNames) {
                            if (affName.contains("vungle")) {
                                hasVungle = true;
                                break;
                            }
                        }
                        if (hasVungle) {
                            if (!affNames.contains("support_gson27")) {
                                affNames.add(0, "support_gson27");
                            }
                        }
                    }

                    // Same rule for facebook names. Because both rules insert at index 0, when
                    // both apply facebook_exo_player ends up ahead of support_gson27.
                    if (affNames != null && !AdConfigChecker.isFacebookExoSupported()) {
                        boolean hasFacebook = false;
                        for (String affName : affNames) {
                            if (affName.contains("facebook")) {
                                hasFacebook = true;
                                break;
                            }
                        }
                        if (hasFacebook) {
                            if (!affNames.contains("facebook_exo_player")) {
                                affNames.add(0, "facebook_exo_player");
                            }
                        }
                    }

                    AdBundleLoader.init(sContext, affNames);

                    // Receives the same list, including any names inserted above.
                    OnlineConfig.getInstance().notifyAffsLoaded(affNames);

                    if (loadCount == 1) {
                        // 获取ABTtestJson
                        initAbtConfigJson(sContext, "", false, 0, "", "", -1, null);

                        if (OnlineConfig.getInstance().cdnImg) {
                            AdCacheLoader.preload();
                        }
                    }
                }
            };
            OnlineConfig.getInstance().setConfigAffListener(configAffListener);
        }

        // Runs on both paths; when dex loading is allowed, the listener was set just before this.
        OnlineConfig.getInstance().init();
        OnlineConfig.getInstance().reportConfigLoad();

        // On this path the bundle setup, ad preload, ABTest fetch and image preload all start
        // right away on the worker pool instead of waiting for the config's network names.
        if (!canLoadDexByConfigAffName) {
            // 如果dex分包开关打开，优先等待远程配置加载jar文件，所以当dex分包开关打开时远程配置数据加载成功后，才进行下面操作
            Helper.runInWorkThreadPool(new Runnable() {
                @Override
                public void run() {
                    AdBundleLoader.init(sContext);
                    AdBundleLoader.cleanUp(sContext);

                    // Ads are preloaded only on this path, and only when autoLoadAds or preloaded
                    // is set; the listener path never calls preloadAds.
                    if (OnlineConfig.getInstance().autoLoadAds || OnlineConfig.getInstance().preloaded) {
                        OnlineConfig.getInstance().preloadAds();
                    }

                    // 获取ABTtestJson
                    initAbtConfigJson(sContext, "", false, 0, "", "", -1, null);

                    if (OnlineConfig.getInstance().cdnImg) {
                        AdCacheLoader.preload();
                    }

                    Logger.info("====> user time: " + (System.currentTimeMillis() - sInitTimestamp));
                }
            });
        }
    }

    /**
     * Prefers the live Activity and falls back to the application context. It returns null before
     * any init or setActivity call.
     */
    public static Context getContext() {
        if (mActivity != null && mActivity.get() != null) {
            return mActivity.get();
        }
        return sContext;
    }

    public static String getOpenId(Context context) {
        return AnalysisFacade.getOpenId(context);
    }

    public static void setCustomerId(String customerId) {
        // A null or empty id is ignored, so an id set earlier stays in place.
        if (TextUtils.isEmpty(customerId)) {
            return;
        }
        AnalysisFacade.setCustomerId(customerId);
    }

    /**
     * Both lifecycle hooks do nothing until initSdk has run. The engine focus call fires only when
     * BaseProxy reports a positive engine type.
     */
    public static void onApplicationResume() {
        if (isInited()) {
            OnlineConfig.getInstance().reloadAdsIfDue();

            if (BaseProxy.getGameEngineType() > 0) {
                BaseProxy.onApplicationFocus(true);
            }
        }
    }

    public static void onApplicationPause() {
        if (isInited()) {
            if (BaseProxy.getGameEngineType() > 0) {
                BaseProxy.onApplicationFocus(false);
            }
        }
    }

    public static void loadBeldedorAdsByManual() {
        OnlineConfig.getInstance().tryPreload();
    }

    /**
     * 通过 ABTest 的 placementid 获取对应的 json 实体
     *
     * @param placementid 广告位
     * @return JSONObject
     */
    public static JSONObject getAbtConfig(String placementid) {

        if (sContext == null) {
            Logger.warn("adsdk 还未初始化, 请先进行初始化");
            if (EventReporter.isEnabled()) {
                EventLogger.logEvent("AD SDK is not inited.", placementid);
            }
            return null;
        }
        if (TextUtils.isEmpty(placementid)) {
            if (EventReporter.isEnabled()) {
                EventLogger.logEvent("placementId is null or empty.", placementid);
            }
            Logger.warn("getAbtConfig 请传入正确的广告位，不能为空");
            return null;
        }
        if (SpHelper.getBoolean(getContext().getApplicationContext(), KEY_ADS_ABTEST_DISENALBE)) {
            Logger.info("abtest 功能已经被云控关闭");
            if (EventReporter.isEnabled()) {
                EventLogger.logEvent("ABTest is disable now.", placementid);
            }
            return null;
        }

        JSONObject config = AbtRequester.forType("forcp").requestConfig(sContext, placementid);
        if (config != null) {
            Logger.debug("placementId: " + placementid + " and config: " + config.toString());
        }

        if (EventReporter.isEnabled()) {
            EventLogger.logEventDetail("placementId:" + placementid + ", config:" + (config == null ? "" : config.toString()), placementid);
        }

        return config;
    }

    public static String getAbtConfigString(String placementid) {
        // A null config is passed on as null rather than as a string.
        JSONObject config = getAbtConfig(placementid);
        if (config == null) {
            return null;
        }
        return config.toString();
    }

    /**
     * 初始化 abtest
     *
     * @param gameAccountId 用户的游戏账号ID
     */
    public static void initAbtConfigJson(final String gameAccountId, boolean isTest, int level, String session, String activityName, int activityId, String[] tag) {

        if (sContext == null) {
            Logger.warn("adsdk 还未初始化, 请先进行初始化");
            if (EventReporter.isEnabled()) {
                EventLogger.logEventMessage("AD SDK is not inited.");
            }
            return;
        }

        if (TextUtils.isEmpty(gameAccountId)) {
            Logger.warn("gameAccountId 请传入用户Id，不能为空");
            if (EventReporter.isEnabled()) {
                EventLogger.logEventMessage("gameAccountId is null or empty.");
            }
            return;
        }
        initAbtConfigJson(sContext, gameAccountId, isTest, level, session, activityName, activityId, tag);
    }

    /**
     * Only the local disable switch is checked here; every argument goes to the forcp requester
     * unchanged.
     */
    private static void initAbtConfigJson(Context context, final String gameAccountId, boolean isTest, int level, String session, String activityName, int activityId, String[] tag) {

        if (SpHelper.getBoolean(context, KEY_ADS_ABTEST_DISENALBE)) {
            Logger.info("abtest 功能已经被云控关闭");
            if (EventReporter.isEnabled()) {
                EventLogger.logEventMessage("ABTest is disable now.");
            }
            return;
        }

        AbtRequester.forType("forcp").requestConfig(context, gameAccountId, isTest, level, session, activityName, activityId, tag);
    }
}
