/*
 * Runs the analytics SDK as a process-wide singleton. init opens the event database, listens for
 * inserts on EventTable2 and posts the rest of setup (initAfterStart) to a private HandlerThread.
 * insertEvent writes rows once initialized; until then it buffers them in pendingRecords, and
 * initAfterStart replays that buffer as its last step. Each insert calls back onTableInserted,
 * which restarts the report scheduler at most once per 12 ms. Customer id, user id, privacy flag,
 * last checkin time and per-key switches live in the static ControllerState and are mirrored in
 * PreferenceStore; saveConfig writes the key config to a file that initAfterStart reads back.
 */
package com.up.ads.analysis.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.up.ads.analysis.task.TaskQueue;
import com.up.ads.analysis.report.EventListener;
import com.up.ads.analysis.report.ReportScheduler;
import com.up.ads.analysis.report.scheduler.impl.ReportSchedulerImpl;
import com.up.ads.analysis.db.listener.DbChangeListener;
import com.up.ads.analysis.db.executor.DbExecutor;
import com.up.ads.analysis.db.executor.DbExecutorImpl;
import com.up.ads.analysis.db.order.DbOrder;
import com.up.ads.analysis.db.order.DbOrderFactory;
import com.up.ads.analysis.db.order.DbOrderKind;
import com.up.ads.analysis.db.order.DbOrderType;
import com.up.ads.analysis.event.EventRecord;
import com.up.ads.analysis.privacy.manager.PrivacyInfoManager;
import com.up.ads.analysis.util.Logger;
import com.up.ads.analysis.util.StorageUtils;
import com.up.ads.analysis.util.SystemUtils;
import com.up.ads.analysis.util.prefs.PreferenceStore;
import com.up.ads.analysis.sdk.api.ALYInitDelegate;
import com.up.ads.analysis.sdk.api.CheckinTask;
import com.up.ads.analysis.sdk.api.GetUerIdListener;
import com.up.ads.analysis.sdk.api.SdkConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller：初始化、数据库操作、事件上报、网络去检查
 *
 */
public class AnalysisController implements EventListener, DbChangeListener {

    /**
     * 单例
     */
    private static volatile AnalysisController instance = null;

    /**
     * 初始化标记
     */
    private boolean initialized;

    /**
     * 配置状态
     */
    private static ControllerState config = new ControllerState();

    /**
     * AnalysisController全局唯一 Context对象
     */
    private static Context appContext;

    /**
     * GetUerIdListener
     */
    private List<GetUerIdListener> userIdListeners;

    // 初始化完成前缓存的事件
    private Vector<EventRecord> pendingRecords = new Vector<>(10);

    /**
     * 自定义Handler
     */
    private Handler handler;

    /**
     * 任务队列
     */
    private TaskQueue taskQueue;

    /**
     * 客户ID
     */
    private String customerId = null;

    /**
     * 数据库执行器
     */
    private static DbExecutor dbExecutor = new DbExecutorImpl();

    /**
     * 是否禁止访问系统信息
     */
    private boolean disableAccessPrivacyInfo;

    /**
     * 上次数据库插入通知的时间
     */
    private long lastInsertTime;

    /**
     * 事件上报调度器
     */
    private static ReportScheduler reportScheduler = new ReportSchedulerImpl();

    /**
     * 初始化回调
     */
    private ALYInitDelegate initDelegate;

    /**
     * 获取实例
     */
    public static AnalysisController getInstance() {
        // The field is checked again inside the lock, so two threads that both see null still
        // construct one instance.
        if (instance == null) {
            synchronized (AnalysisController.class) {
                if (instance == null) {
                    instance = new AnalysisController();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化Core
     */
    private void initCore(Context context) {
        try {
            // Only the application context is kept in the static field, so it is never tied to the
            // Context passed by the caller.
            appContext = context.getApplicationContext();
            // The dedicated looper thread runs initAfterStart and setUserId's delayed task in the
            // order they are posted, off the caller's thread.
            HandlerThread handlerThread = new HandlerThread("avidlyanalysis_controller");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            reportScheduler.setEventListener(this);
            // PreferenceStore is initialised only once even if another component already did it.
            if(!PreferenceStore.isInitialized()){
                PreferenceStore.init(appContext);
            }
        } catch (Throwable e) {
            // do nothing
        }
    }

    /**
     * 初始化管理器的其它模块
     */
    private void initAfterStart(ALYInitDelegate initDelegate) {
        // Checking the flag file first lets every later debug log in this method honour it.
        checkDebugFlag();
        // The reset runs before reportScheduler.start below, so the scheduler starts from rows
        // that all have sendState 1 and failtime 0.
        resetSendState();

        if (!PrivacyInfoManager.getInstance().isInitialized()) {
            PrivacyInfoManager.getInstance().init(appContext);
        }

        // If disableAccessPrivacyInfo() ran before init, the flag is persisted; otherwise the
        // stored value is read. Nothing here writes 0, so once 1 is stored it stays.
        if (!disableAccessPrivacyInfo) {
            disableAccessPrivacyInfo = PreferenceStore.getInt("key_disable_access_privacy_info") == 1;
        } else {
            PreferenceStore.putInt("key_disable_access_privacy_info", 1);
        }
        config.disableAccessPrivacyInfo = disableAccessPrivacyInfo;

        // Reconciles the stored id with one set through setCustomerId before init. Stored "A",
        // field empty: field becomes "A". Stored "A", field "B": "B" wins and is saved. Nothing
        // stored, field "B": "B" is saved.
        String customer_id = PreferenceStore.getString("key_customer_id");
        if (!TextUtils.isEmpty(customer_id)) {
            if (TextUtils.isEmpty(customerId) || customer_id.equals(customerId)) {
                customerId = customer_id;
            } else {
                customer_id = customerId;
                PreferenceStore.saveString("key_customer_id", customer_id);
            }
        } else if (!TextUtils.isEmpty(customerId)) {
            customer_id = customerId;
            PreferenceStore.saveString("key_customer_id", customer_id);
        }
        config.customerId = customer_id;
        if (SdkConfig.debugMode) {
            Logger.log("===> xxx customerid: " + customer_id);
            Logger.log("===> xxx customerid: " + customer_id);
            Logger.log("===> xxx disableAccessPrivacyInfo: " + disableAccessPrivacyInfo);
            Logger.log("===> xxx disableAccessPrivacyInfo: " + disableAccessPrivacyInfo);
        }

        config.userId = PreferenceStore.getString("userId");
        config.deviceId = SystemUtils.getDeviceId(appContext);
        config.lastCheckinTime = PreferenceStore.getLong("sp_key_last_checkin_time");
        String prevKey = PreferenceStore.getString("checkin_key");
        // A non-empty stored checkin_key is replaced by the fixed "_CI"; an empty one is left as
        // it is.
        if (!TextUtils.isEmpty(prevKey)) {
            PreferenceStore.putString("checkin_key", "_CI");
        }

        reportScheduler.start();

        if (taskQueue == null) {
            taskQueue = new TaskQueue();
        }

        // Without a known user id the task queue is reset before it is loaded below.
        if (TextUtils.isEmpty(config.userId)) {
            taskQueue.reset();
        }

        // Reloads the key config cached by saveConfig from the same per-app file, rebuilding
        // configMap before any event is checked.
        File fileDir = appContext.getFilesDir();
        if (fileDir.exists()) {
            File f = new File(fileDir, "config_json_" + SystemUtils.getAppId(appContext) + ".txt");
            if (SdkConfig.verboseLogging) {
                Logger.log("read Config file: " + f.getName() + ",exist: " + f.exists());
            }
            String cfgjson = SystemUtils.readFile(f);
            if (!TextUtils.isEmpty(cfgjson)) {
                saveConfig(cfgjson);
            }
        }

        taskQueue.load();
        // The delegate callback and the checkin run only in the main process; other processes
        // still load the queue and replay buffered events.
        if (SystemUtils.isMainProcess(appContext)) {
            if (initDelegate != null) {
                String reffer = PreferenceStore.getString("receive_reffer");
                String userid = config.userId;
                if (SdkConfig.debugMode) {
                    Logger.log("===> SQL_KEY_RECEIVE_REFFER: " + reffer);
                    Logger.log("===> userId: " + userid);
                }
                //执行后台异步任务
                initDelegate.doBackgroundOnInting(reffer, userid);
            }

            // On first run shouldCheckin records the current time and returns true, so the checkin
            // starts at once.
            if (shouldCheckin()) {
                CheckinTask.start();
            }
        }
        // 处理初始化完成前缓存的事件
        if (pendingRecords.size() > 0) {
            try {
                // The buffer is copied and cleared, so events buffered during the replay are kept
                // apart. Removing from the front keeps the original order. Because initialized is
                // already true, insertEvent writes each event instead of buffering it again.
                Vector<EventRecord> proc = new Vector<EventRecord>(pendingRecords);
                pendingRecords.clear();
                for (int i = proc.size(); i > 0; i--) {
                    EventRecord rd = proc.remove(0);
                    insertEvent(rd);
                }
            } catch (Exception e) {
                //do nothing
            }

        }


    }

    /**
     * A key is valid only if it is non-empty, at most 128 chars and all printable ASCII (32 to
     * 126). "a b" passes; a tab or "é" fails.
     */
    private boolean isValidKey(final String k) {
        if (TextUtils.isEmpty(k)) {
            return false;
        }
        int len = k.length();
        if (len > 128) {
            if (SdkConfig.debugMode) Logger.log("the key's length: " + len);
            return false;
        }
        for (char c : k.toCharArray()) {
            if (c < 32 || c >= 127) {
                if (SdkConfig.debugMode) Logger.log("the key invalid char: " + c);
                return false;
            }
        }
        return true;
    }


    /**
     * Maps each top-level name to its value re-parsed as a JSONObject. Entries whose value is not
     * object text are skipped. Example: {"login":{"open":"0"},"x":5} yields only "login". Input
     * that is not a JSON object yields an empty map.
     */
    private Map<String, JSONObject> parseKeyConfig(final String jsonStr) {
        Map<String, JSONObject> map = new ConcurrentHashMap<String, JSONObject>();
        if (TextUtils.isEmpty(jsonStr)) {
            return map;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            Iterator<String> iter = jsonObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object v = jsonObj.get(key);
                String value = v.toString();
                try {
                    JSONObject vjs = new JSONObject(value);
                    map.put(key, vjs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


    private void checkDebugFlag() {
        // Only turns debug mode on: if a log.txt exists in the data directory it is set true, and
        // nothing here sets it back to false.
        if (!SdkConfig.debugMode) {
            try {
                String dataDir = StorageUtils.getDataDir(appContext);
                Logger.log("xxx ==> dataDir: " + dataDir);
                if (!TextUtils.isEmpty(dataDir)) {
                    File dir = new File(dataDir);
                    if (dir.exists()) {
                        File flagFile = new File(dir, "log.txt");
                        SdkConfig.debugMode = flagFile.exists();
                        Logger.log("xxx ==> dataDir exist: " + SdkConfig.debugMode);
                    } else {
                        Logger.log("xxx ==> dataDir path not exist ");
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    private void notifyUserIdListeners() {
        if (userIdListeners != null && !TextUtils.isEmpty(config.userId)) {
            try {
                ArrayList<GetUerIdListener> copy = new ArrayList<GetUerIdListener>();
                // A snapshot taken under the list's lock lets listeners be added while callbacks
                // run. An exception from one listener skips the listeners after it.
                synchronized (userIdListeners) {
                    copy.addAll(userIdListeners);
                }
                for (GetUerIdListener listener : copy) {
                    listener.onSuccess(config.userId);
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }


    private void resetSendState() {
        // Puts every row that is not already in sendState '1' with failtime 0 back into that
        // state.
        DbOrder reset = DbOrderFactory.create("UPDATE EventTable2 set sendState='1',failtime=0 WHERE sendState!='1' OR failtime!=0", DbOrderType.ALYDBOrderTypeResetSendState);
        executeDbOrder(reset);
    }

    /**
     * @param appId
     * @param channel
     * @param initDelegate
     */
    public void init(Context context, String appId, String channel, boolean testModeAllow,
                     ALYInitDelegate initDelegate) {


        // A second call returns at once. initialized is set right before initAfterStart is
        // posted, so its replay of the buffered events sees it, not when it finishes.
        if (initialized) return;
        try {
            initCore(context);
            this.initDelegate = initDelegate;
            SdkConfig.testMode = testModeAllow;
            config.channel = channel;
            config.appKey = appId;
            // The database file name includes the app id, so each app gets its own file, opened at
            // version 4.
            dbExecutor.open(appContext, "channelTable" + SystemUtils.getAppId(appContext) + ".db", 4);
            // Inserts into EventTable2 then reach onTableInserted.
            dbExecutor.registerListener("EventTable2", this);
            initialized = true;
            // Even with a 0 ms delay the work is queued on the controller thread, so init returns
            // without waiting for it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        initAfterStart(AnalysisController.this.initDelegate);
                    } catch (Throwable ignored) {
                    }
                }
            }, 0);
        } catch (Throwable e) {
            // do nothing
        }

    }


    /**
     * execute DbOrder
     *
     * @param dbOrder
     */
    public void executeDbOrder(DbOrder dbOrder) {
        // Null orders are ignored, as are all orders when no executor exists.
        if (dbOrder == null) return;
        if (dbExecutor != null) {
            dbExecutor.execute(dbOrder);
        }
    }

    /**
     * @param dbOrderType
     * @param obj
     */
    @Override
    public void submitDbOrder(DbOrderKind dbOrderType, Object obj) {

        if (dbExecutor != null) {
            // Unlike executeDbOrder, the order is built from a kind and payload by DbOrderFactory.
            DbOrder dbOrder = DbOrderFactory.create(dbOrderType, obj);
            dbExecutor.execute(dbOrder);
        }
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubling single quotes keeps a value inside its SQL literal: it's becomes 'it''s'.
        return value == null ? null : value.replace("'", "''");
    }

    public void insertEvent(EventRecord data) {
        // Before init sets initialized, events are buffered instead of written.
        if (data != null && dbExecutor != null && initialized) {
            DbOrder dbOrder = new DbOrder();
            dbOrder.type = DbOrderType.ALYDBOrderTypeInsertData;

            // Defaults before insertion: a null msgKey becomes "", sendState is forced to 1, and a
            // zero date becomes the current time.
            if (data.msgKey == null) data.msgKey = "";
            if (data.sendState != 1) data.sendState = 1;
            if (data.date == 0) data.date = System.currentTimeMillis();
            // Text columns are escaped and quoted; level and date are written as bare numbers.
            dbOrder.sql = "INSERT INTO EventTable2(key, sendState, value, msgKey, level, date) VALUES ('" + escapeSql(data.key) + "'," + data.sendState + ",'" + escapeSql(data.value) + "','" + escapeSql(data.msgKey) + "'," + data.level + "," + data.date + ")";

            dbOrder.table = "EventTable2";
            dbExecutor.execute(dbOrder);
        } else if (data != null) {
            // Caps the buffer. Once it holds more than 256 events, the loop runs for i = 1..7 and
            // drops the 7 oldest. Example: 257 becomes 250, and then 251 after the add.
            if(pendingRecords.size() > 256){
                for (int i = 0; ++i < 8; )
                    pendingRecords.remove(0);
            }
            pendingRecords.add(data);
        }
    }

    /**
     * onTableInserted
     */
    @Override
    public void onTableInserted(String tableName) {
        if (SdkConfig.verboseLogging)
            Logger.log("onDBInserted call for tableName:" + tableName);

        // A notification within 12 ms of the last accepted one is dropped and does not move
        // lastInsertTime. Accepted at t=100, one at 105 is dropped, one at 113 starts the
        // scheduler.
        if (lastInsertTime > 0) {
            long dtTime = System.currentTimeMillis() - lastInsertTime;
            if (dtTime < 12) {
                if (SdkConfig.verboseLogging)
                    Logger.log("onDatabaseDidInsertData, \u4e24\u6b21\u901a\u77e5\u7684\u65f6\u95f4\u592a\u77ed\uff0cdxtime:" + dtTime);
                //两次数据库插入发生太近，则取消(12毫秒)
                return;
            }
        }

        lastInsertTime = System.currentTimeMillis();
        if (SdkConfig.verboseLogging)
            Logger.log("onDatabaseDidInsertData, will call notifyDatabaseDidInsertEvent");
        if (reportScheduler != null) reportScheduler.start();
    }


    /**
     * @return Config
     */
    public ControllerState getConfig() {
        // Recreates the state only if it was cleared, so callers never get null.
        if (config == null) {
            config = new ControllerState();
        }
        return config;
    }

    /**
     * @param customerId
     */
    public void setCustomerId(String customerId) {
        // The field always takes the new value, but it is persisted and the task queue is reset
        // only when a non-empty id differs from the one in config. Before init, initAfterStart
        // picks up the field.
        this.customerId = customerId;
        if (getInstance().getConfig() != null && !TextUtils.isEmpty(this.customerId)) {
            String oldId = getInstance().getConfig().customerId;
            if (TextUtils.isEmpty(oldId) || !oldId.equals(this.customerId)) {
                PreferenceStore.saveString("key_customer_id", this.customerId);
                getInstance().getConfig().customerId = this.customerId;
                if (taskQueue != null) {
                    taskQueue.reset();
                }
            }
        }
    }


    public String getCustomerId() {
        if (getInstance().getConfig() == null) {
            return this.customerId;
        }

        // The id in config wins; the field is used only when config holds none.
        String id = getInstance().getConfig().customerId;
        if (TextUtils.isEmpty(id)) {
            id = this.customerId;
        }
        return id;
    }


    /**
     * @param uId
     */
    public void setUserId(String uId) {
        if (TextUtils.isEmpty(uId)) return;
        // A new or changed id is stored, stops the report scheduler and is passed to the
        // registered listeners. Repeating the same id changes nothing here.
        if (TextUtils.isEmpty(config.userId) || !config.userId.equals(uId)) {
            getConfig().userId = uId;
            PreferenceStore.putString("userId", uId);

            if (!TextUtils.isEmpty(uId)) {
                reportScheduler.stop();
                //同时触发之前，设置的userId的监听事件
                notifyUserIdListeners();
            }
        }

        // The delegate task is queued 1 s later on the controller thread whenever the delegate
        // reports a promotion or a referrer is stored, even if the id did not change.
        if (initDelegate != null && (initDelegate.isApkPromotion()
                || !TextUtils.isEmpty(PreferenceStore.getString("receive_reffer")))) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SdkConfig.verboseLogging)
                        Logger.log("===> Reffer GetterTask will restart after userid ok.");
                    if (initDelegate != null) initDelegate.doSomethingAfterInit();
                }
            }, 1000);
        }

    }

    public void disableAccessPrivacyInfo() {
        // The field also matters before init: initAfterStart sees it set and persists the flag
        // then.
        disableAccessPrivacyInfo = true;
        if (getInstance().getConfig() != null) {
            PreferenceStore.putInt("key_disable_access_privacy_info", 1);
            getInstance().getConfig().disableAccessPrivacyInfo = true;
        }
    }

    /**
     * 判断事件 key 是否开启上报
     *
     * @param key
     */
    public boolean isKeyOpen(String key) {
        // Invalid keys are always closed. A key listed in sql_keys is open only if its "open"
        // field is "1". optString gives "" for a missing field, so a listed key without "open" is
        // closed. Unlisted keys, or no config at all, count as open.
        if (!isValidKey(key)) {
            return false; //invalid key
        }

        if (config != null && config.configMap != null) {
            Object keys = config.configMap.get("sql_keys");
            if (keys != null && (keys instanceof Map)) {
                Map<String, Object> khmap = (Map<String, Object>) keys;
                if (khmap.containsKey(key)) {
                    Object obj = khmap.get(key);
                    if (obj instanceof JSONObject) {
                        JSONObject vjs = (JSONObject) obj;
                        String openkey = vjs.optString("open");
                        if (openkey != null) {
                            return openkey.equals("1");
                        }
                    }
                }
            }
        }

        return true;
    }


    /**
     * @param json
     */
    public void saveConfig(String json) {
        // The literal text "null" is rejected like an empty string.
        if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
            try {
                File fileDir = appContext.getFilesDir();
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                File f = new File(fileDir, "config_json_" + SystemUtils.getAppId(appContext) + ".txt");
                if (SdkConfig.verboseLogging) {
                    Logger.log("setConfig saved file: " + f.getName() + ",exist: " + f.exists());
                }
                // The file is written before the JSON is parsed, so text that fails to parse is
                // still cached and read again at the next init.
                SystemUtils.writeFile(json, f);

                JSONObject jsonObj = new JSONObject(json);
                String ver = jsonObj.optString("config_ver");
                // For {"config_ver":"3","keys":{"login":{"open":"0"}}}, optString returns the
                // nested object's text, and parseKeyConfig turns it back into a map of one entry.
                String keysjsstr = jsonObj.optString("keys");
                if (SdkConfig.verboseLogging) {
                    Logger.log("ver:" + ver);
                    Logger.log("keys:" + keysjsstr);
                }

                if (config.configMap == null) {
                    config.configMap = new ConcurrentHashMap<String, Object>();
                }
                Map keysMap = parseKeyConfig(keysjsstr);
                // Clearing and refilling under the map's lock replaces the whole key config at
                // once, so earlier entries never survive a new config.
                synchronized (config.configMap) {
                    config.configMap.clear();

                    config.configMap.put("sql_config_ver", ver);
                    config.configMap.put("sql_keys", keysMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取Context
     */
    public Context getContext() {
        return appContext;
    }

    /**
     * Starts the report scheduler without onTableInserted's 12 ms filter, which would drop the
     * checkin's start when an event was inserted just before.
     */
    public void startReportScheduler() {
        reportScheduler.start();
    }

    /**
     * @return 是否存在UserId
     */
    @Override
    public boolean hasUserId() {
        return !TextUtils.isEmpty(getConfig().userId);
    }

    /**
     * @return 是否有网络
     */
    @Override
    public boolean isNetworkReady() {
        // With no context yet, the network counts as available.
        if (AnalysisController.appContext == null) return true;
        return SystemUtils.isNetworkAvailable(AnalysisController.appContext);
    }


    public boolean shouldCheckin() {
        if (config == null) return false;
        // 时间间隔(约6小时)
        if (config.lastCheckinTime == 0) {
            updateCheckinTime();
            return true;
        }

        // 21,595,000 ms is 5 h 59 min 55 s since the last recorded checkin.
        return System.currentTimeMillis() - config.lastCheckinTime > 21595000L;
    }

    /**
     * updateCheckinTime
     */
    public void updateCheckinTime() {
        if (config == null) return;
        // The time is saved to preferences, so the interval holds across restarts; config keeps a
        // copy for shouldCheckin.
        PreferenceStore.putLong("sp_key_last_checkin_time", System.currentTimeMillis());
        config.lastCheckinTime = System.currentTimeMillis();
    }
}
