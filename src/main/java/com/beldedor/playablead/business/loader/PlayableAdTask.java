/*
 * Runs the ad loading steps for one affkey on its own HandlerThread: each entry point posts a
 * message code to TaskHandler, which runs the step there and turns any thrown error into
 * onLoadFailed. startLoad reuses the cached JSON config when it parses, has not expired and its
 * app is not installed; otherwise requestConfig sends an encoded query whose answer returns
 * through DataRelay or EventRelay as message 50 or 51. onConfigResponse caches the config and
 * posts 49, and downloadResource either reuses an unpacked resource directory or has AdManager
 * download it. prepareScene then sends the first model to controllerHandler as message 1 and
 * schedules an expiry check, while onLoadFailed sends message 2. The flags loading, failed and
 * resultPending and the per-resource refCounts carry state between these steps.
 */
package com.beldedor.playablead.business.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.playablead.net.HttpClient;
import com.beldedor.playablead.net.listener.DataListener;
import com.beldedor.playablead.net.listener.EventListener;
import com.beldedor.playablead.business.AdManager;
import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.business.FileUtils;
import com.beldedor.playablead.business.MetaDataParser;
import com.beldedor.playablead.business.ParamBuilder;
import com.beldedor.playablead.business.report.AdTracker;
import com.beldedor.playablead.business.report.Logger;
import com.beldedor.playablead.util.AdConfigUtils;
import com.beldedor.playablead.util.CacheFileUtils;
import com.beldedor.playablead.scene.models.MetaDataModel;
import com.beldedor.playablead.scene.models.PlayableAdModel;
import com.sm.up.decode.UpDecode;
import com.up.ads.tool.down.ResQuest;
import com.up.ads.tool.http.UrlQuery;
import com.up.ads.tool.analytics.AnalysisFacade;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlayableAdTask {

    private String affkey;
    private String userId;
    private int adType;
    /**
     * Receives message 1 with the ready model and message 2 on failure; PlayableAdLoader passes
     * its main-looper LoadHandler here.
     */
    private Handler controllerHandler;
    private TaskHandler taskHandler;

    private DataRelay dataListener;
    private EventRelay eventListener;
    private HttpClient httpTask;
    private MetaDataModel metaData;
    private String cpApId;
    /**
     * Set when a config request is sent and cleared by sendReport, so each request is followed by
     * at most one fill report.
     */
    private boolean resultPending;
    private HandlerThread workThread;
    /**
     * Use count per resource id: incremented each time downloadResource uses a resource,
     * decremented on preload, expiry and failure, and handed to AdManager on release.
     */
    private HashMap<String, Integer> refCounts;

    /**
     * Gate that makes startLoad ignore calls while an attempt is running; cleared when a scene is
     * prepared, when the app is found installed, or on failure.
     */
    private boolean loading;
    /**
     * After a failure the next startLoad skips the cached config and goes straight to the network;
     * a received response resets it.
     */
    private boolean failed;
    /**
     * offer_id from the extras of an ad whose package is already installed; it is sent once as
     * __installed_aid with the next request, then emptied.
     */
    private String installedAid;

    PlayableAdTask(Handler controllerHandler, String userId, int adType, String affkey) {

        this.affkey = affkey;
        this.userId = userId;
        this.adType = adType;
        this.controllerHandler = controllerHandler;

        // Steps posted to TaskHandler run one at a time on this thread until releaseAll quits it.
        workThread = new HandlerThread("PlayableAdTransactionsThread");
        workThread.start();
        this.taskHandler = new TaskHandler(workThread.getLooper(), this);

        this.dataListener = new DataRelay(this);
        this.eventListener = new EventRelay(this);

        refCounts = new HashMap<>();
    }

    void setCpApId(String cpApId) {
        this.cpApId = cpApId;

        // Rebinds metadata that is already parsed; configs parsed later pick up the new id in
        // parseConfig.
        if (metaData != null) {
            metaData.bind(affkey, userId, adType, cpApId);
        }
    }

    void load() {
        // With an empty affkey nothing is posted, so no message 1 or 2 ever comes back for this
        // call.
        if (!TextUtils.isEmpty(affkey)) {
            taskHandler.obtainMessage(48).sendToTarget();
        }
    }

    void preloadNext() {

        if (metaData != null) {
            if (metaData.ads != null && metaData.ads.size() > 0) {
                // Gives back the reference taken by downloadResource for the ad that was just
                // shown.
                decrementRef(metaData.ads.get(0).resourceId);
            }
        }

        // Cancels the expiry check of the shown ad so it cannot post a reload over the new
        // request.
        taskHandler.removeMessages(55);
        Logger.print("广告位" + affkey + "：开始预加载下一个广告...");
        clearLoading();
        // Message 57 calls requestConfig directly, so the next ad always comes from the network,
        // never from the cached file.
        taskHandler.obtainMessage(57).sendToTarget();
    }

    void stop() {
        // Posted behind any queued steps, so those still run before teardown.
        taskHandler.obtainMessage(53).sendToTarget();
    }

    /**
     * Posted by checkExpiry: the gate is cleared so the startLoad reached through message 48 is
     * not refused.
     */
    private void resetAndLoad() throws Exception {
        loading = false;
        load();
    }

    private void startLoad() throws Exception {

        if (loading) {
            Logger.log("广告位" + affkey + "：正在加载广告,无法再次发起请求", true);
            return;
        }

        loading = true;

        // After a failed attempt the cache is not trusted and a new config is requested.
        if (this.failed) {
            requestConfig();
            return;
        }

        Context context = AppContext.getContext();

        if (context != null) {

            String filePath = FileUtils.getConfigFile(context, affkey + ".json");
            String jsonStr = CacheFileUtils.readFile(filePath);

            if (TextUtils.isEmpty(jsonStr)) {
                Logger.log("广告位" + affkey + "：无缓存配置...", true);
                requestConfig();
            } else {
                parseConfig(jsonStr);

                // parseConfig leaves metaData null when the cached text does not parse; the file
                // is deleted so later starts do not read it again.
                if (metaData == null) {
                    Logger.log("广告位" + affkey + "：缓存配置损坏，重新下载...", true);
                    AdConfigUtils.deleteFile(filePath);
                    requestConfig();
                } else {

                    AnalysisFacade.init(context, String.valueOf(metaData.appKey), String.valueOf(metaData.channel), metaData.logMode == 2);
                    // Age counts from the config's timestamp in milliseconds; for example a
                    // timestamp 90,500 ms ago gives 90 s, which with expireSeconds 90 is still
                    // valid because only a strictly greater age expires.
                    int currentLifespan = elapsedSeconds(metaData.timestamp);
                    PlayableAdModel primaryModel = metaData.ads.get(0);

                    // An installed app also invalidates the cache: the file is deleted and the
                    // ad's offer_id is kept for the next request.
                    if (currentLifespan > primaryModel.expireSeconds || AdConfigUtils.isInstalled(primaryModel.packageName, context)) {
                        Logger.log("广告位" + affkey + "：配置已经失效...", true);
                        if (AdConfigUtils.isInstalled(primaryModel.packageName, context)) {
                            AdConfigUtils.deleteFile(filePath);
                            if (!TextUtils.isEmpty(primaryModel.extras)
                                    && AdConfigUtils.toMap(primaryModel.extras) != null && AdConfigUtils.toMap(primaryModel.extras).containsKey("offer_id")) {
                                installedAid = AdConfigUtils.toMap(primaryModel.extras).get("offer_id").toString();
                            }
                        }
                        requestConfig();
                    } else {
                        Logger.log("广告位" + affkey + "：使用缓存配置...", true);
                        // A valid cache skips the network and goes straight to the download step
                        // with the cached metadata.
                        taskHandler.obtainMessage(49, metaData).sendToTarget();
                    }
                }
            }
        }
    }

    private void requestConfig() throws Exception {

        Context context = AppContext.getContext();
        if (context != null) {

            // Marks a fill report as owed for this request; sendReport or the installed-app branch
            // pays it.
            resultPending = true;
            AdTracker.trackRequest(context, affkey, adType, cpApId);
            Logger.log("广告位" + affkey + "：开始请求广告配置", true);

            loading = true;

            // The JVM system property playablead.server overrides the domain; otherwise
            // AdManager.isGlobal picks between the two hosts.
            String domain = System.getProperty("playablead.server", AdManager.getInstance().isGlobal(userId) ? "http://playable-api.global.example" : "http://playable-api.cn.example");
            Uri.Builder uri = Uri.parse(domain).buildUpon();
            uri.appendEncodedPath("video_ads");
            // Package name and FileUtils.VERSION are appended as raw text, without URL encoding.
            String url = uri.toString() + "?__pkg=" + context.getPackageName() + "&__sdk_ver=" + FileUtils.VERSION;

            // The client is reused until a response or failure sets httpTask to null, and the next
            // request then builds a new one.
            if (httpTask == null) {
                httpTask = new HttpClient(url);
            }

            // While a request is in flight no second one is sent, though the tracking call above
            // has already run.
            if (!httpTask.isRunning()) {

                Map params = ParamBuilder.build(context, affkey);

                if (!TextUtils.isEmpty(installedAid)) {
                    params.put("__installed_aid", installedAid);
                    installedAid = "";
                }

                String query = new UrlQuery().addParams(params).toString();
                // encoded request body
                String body = UpDecode.encodeTextForString(query, null);

                httpTask.setBody(body);
                httpTask.setDataListener(dataListener);
                httpTask.setEventListener(eventListener);
                // The answer arrives through DataRelay as message 50 or through EventRelay as
                // message 51, both handled on the work thread.
                httpTask.execute();

                AdManager.getInstance().onRequestStart();
            }
        }
    }

    private synchronized void onConfigResponse(Object obj) throws Exception {

        // Cleared before decoding, so even a failed decode resets the flag; onLoadFailed then sets
        // it again.
        failed = false;
        httpTask = null;

        // decode result
        String originalData = UpDecode.decodeTextForString(obj.toString(), null);
        // A response that does not decode counts as a load failure.
        if (originalData == null) {

            Logger.log("广告位" + affkey + "：广告配置解密失败：" + obj, true);
            onLoadFailed();

        } else {

            parseConfig(originalData);

            if (metaData == null) {
                onLoadFailed();
            } else {
                Context context = AppContext.getContext();
                if (context != null) {

                    if (metaData.ads.size() > 0) {

                        Logger.log("广告位" + affkey + "：广告配置请求成功....", true);

                        PlayableAdModel primaryModel = metaData.ads.get(0);
                        // A first ad without a name is treated as no fill.
                        if (TextUtils.isEmpty(primaryModel.name)) {
                            Logger.log("广告位" + affkey + "：暂无广告!", true);
                            onLoadFailed();
                        } else {

                            // For an app that is already installed the attempt ends here: the fill
                            // is reported, offer_id kept, cache deleted and loading cleared, with
                            // no message sent to controllerHandler.
                            if (AdConfigUtils.isInstalled(primaryModel.packageName, context)) {

                                if (resultPending) {
                                    sendReport();
                                }

                                if (!TextUtils.isEmpty(primaryModel.extras) && AdConfigUtils.toMap(primaryModel.extras) != null &&
                                        AdConfigUtils.toMap(primaryModel.extras).containsKey("offer_id")) {
                                    installedAid = AdConfigUtils.toMap(primaryModel.extras).get("offer_id").toString();
                                }

                                Logger.log("广告位" + affkey + "：已安装该应用，不弹出相应广告!", true);

                                String filePath = FileUtils.getConfigFile(context, affkey) + ".json";
                                AdConfigUtils.deleteFile(filePath);
                                clearLoading();
                            } else {

                                String filePath = FileUtils.getConfigFile(context, affkey) + ".json";
                                // The file stores MetaDataParser.toCacheData's form of the
                                // response, and startLoad later reads it back through parseConfig.
                                String origin = MetaDataParser.toCacheData(originalData);
                                CacheFileUtils.writeFile(origin, filePath);

                                Logger.log("广告位" + affkey + "：开始下载" + primaryModel.name + "的资源...", true);

                                AnalysisFacade.init(context, String.valueOf(metaData.appKey), String.valueOf(metaData.channel), metaData.logMode == 2);
                                taskHandler.obtainMessage(49, metaData).sendToTarget();
                            }
                        }

                    } else {
                        Logger.log("广告位" + affkey + "：暂无广告!", true);
                        onLoadFailed();
                    }
                }
            }
        }
    }

    /**
     * Leaves metaData null when parsing fails; a parsed config gets the ids bound, debug logging
     * when logMode is 2, and local paths filled in.
     */
    private void parseConfig(String jsonString) {
        metaData = MetaDataParser.parse(jsonString);
        if (metaData != null) {
            metaData.bind(affkey, userId, adType, cpApId);
            Logger.setDebug(metaData.logMode == 2);
            fillResourcePaths();
        }
    }

    private void fillResourcePaths() {

        List<PlayableAdModel> models = metaData.ads;
        if (models != null && models.size() > 0) {

            int size = models.size();
            for (int i = 0; i < size; i++) {
                PlayableAdModel model = models.get(i);

                Context context = AppContext.getContext();
                if (context != null) {
                    model.resourceDir = FileUtils.getDir(context, model.resourceId);
                    // Each model gets its own directory and a temp subdirectory named by
                    // resourceId; for resourceId abc the temp path is the temp dir plus /abc.
                    // Without a context the paths stay unset.
                    model.tempDir = FileUtils.getDir(context, "temp") + File.separator + model.resourceId;
                }
            }
        }
    }

    /**
     * Marks the resource as downloaded in AdManager before preparing the scene from it.
     */
    private void onResourceDownloaded(ResQuest item) {

        AdManager.getInstance().onDownloaded(item.name);
        AdManager.getInstance().refresh(AppContext.getContext());

        prepareScene();
    }

    /**
     * Passed to AdManager.download: success prepares the scene and pays any owed fill report,
     * failure ends the attempt.
     */
    ResourceCallback resourceCallback = new ResourceCallback() {
        @Override
        public void onDownloaded(ResQuest item) {
            onResourceDownloaded(item);
            if (resultPending) {
                sendReport();
            }
        }

        @Override
        public void onFailed() {
            onLoadFailed();
        }
    };

    private void sendReport() {

        // Cleared first, so the report is owed no longer even when there is no context or ad to
        // track.
        resultPending = false;

        Context context = AppContext.getContext();
        if (context != null) {
            if (metaData != null && metaData.ads != null && metaData.ads.size() > 0) {

                PlayableAdModel primaryModel = metaData.ads.get(0);

                if (primaryModel != null) {
                    AnalysisFacade.init(context, String.valueOf(metaData.appKey), String.valueOf(metaData.channel), metaData.logMode == 2);
                    AdTracker.trackFill(context, primaryModel, cpApId);
                }
            }
        }
    }

    private void clearLoading() {
        loading = false;
    }

    private void downloadResource() throws Exception {

        if (AppContext.getContext() != null) {
            PlayableAdModel model = metaData.ads.get(0);

            // Both names are joined into file paths below, so each must be a single plain file
            // name.
            if (!isSingleFileName(model.resourceId) || !isSingleFileName(model.name)) {
                Logger.log("广告位" + affkey + "：资源名称无效", true);
                onLoadFailed();
                return;
            }

            AdManager.getInstance().useResource(model.resourceId);
            // Counted on every use, including reuse of a resource already on disk.
            incrementRef(model.resourceId);

            File tempPath = new File(model.tempDir);
            File resourcePath = new File(model.resourceDir);

            // The existing resource directory is reused when AdManager marks it downloaded or no
            // temp directory is left; for example, no download flag, a temp dir and a resource dir
            // lead to a fresh download.
            if ((AdManager.getInstance().isDownloaded(model.resourceId) || !tempPath.exists()) && resourcePath.exists()) {

                Logger.log("广告位" + affkey + "：" + model.name + "的资源已经下载", true);
                prepareScene();

                if (resultPending) {
                    sendReport();
                }

            } else {
                if (!tempPath.exists()) {
                    tempPath.mkdirs();
                }

                String zipName = model.name;
                if (!model.name.contains(".")) {
                    // A name without a dot gets the .gip suffix: game becomes game.gip, while
                    // game.zip is kept as is.
                    zipName += ".gip";
                }

                ResQuest item = new ResQuest();
                item.name = model.resourceId;
                item.savepath = tempPath + File.separator + zipName;
                // A non-numeric fileSize throws here; TaskHandler catches it and calls
                // onLoadFailed.
                item.fileSize = Integer.parseInt(model.fileSize);
                item.url = model.downloadUrl;

                AdManager.getInstance().download(item, userId, resourceCallback);
            }
        }
    }

    /**
     * Examples: pack passes, while a/b, a\b, .. and the empty string are rejected; the getName
     * comparison rejects any other form that is not a bare name.
     */
    private static boolean isSingleFileName(String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    private void prepareScene() {

        if (AppContext.getContext() != null) {

            // Removes an earlier expiry check so only one is pending for the current scene.
            taskHandler.removeMessages(55);

            if (metaData != null && metaData.ads != null && metaData.ads.size() > 0) {

                Logger.log("createSceneStuff() 广告位" + affkey + "：广告准备成功!", true);

                PlayableAdModel model = metaData.ads.get(0);
                model.readyTime = System.currentTimeMillis();
                // 到期后检查资源是否失效（按整秒比较，故多等一秒）
                taskHandler.sendEmptyMessageDelayed(55, (model.expireSeconds + 1) * 1000L);
                // 通知资源已经准备完毕
                controllerHandler.obtainMessage(1, model).sendToTarget();
                // Cleared only after message 1 is posted, so startLoad stays refused until the
                // scene is handed over.
                clearLoading();

            } else {
                onLoadFailed();
            }
        }
    }

    /**
     * Failure is tracked with a blank model that carries only adType; httpTask is dropped so the
     * next request builds a new client.
     */
    private void reportFailure(String message) {

        PlayableAdModel model = new PlayableAdModel();
        model.adType = this.adType;

        Context context = AppContext.getContext();
        if (context != null) {
            AdTracker.trackFailure(context, model, message, cpApId);
        }

        onLoadFailed();
        httpTask = null;
    }

    private void releaseAll() throws Exception {

        // The counts are handed to AdManager before the map is cleared below.
        AdManager.getInstance().releaseResources(refCounts);

        // Clearing the weak reference makes any message still delivered do nothing; quit then
        // stops the thread's looper.
        taskHandler.release();
        if (dataListener != null) {
            dataListener.release();
            dataListener = null;
        }
        if (eventListener != null) {
            eventListener.release();
            eventListener = null;
        }

        refCounts.clear();
        workThread.quit();

        httpTask = null;
    }

    /**
     * Usually reached from the delayed message 55; the age counts from readyTime, set by
     * prepareScene, not from the config timestamp.
     */
    private synchronized void checkExpiry() throws Exception {

        if (metaData == null || metaData.ads == null || metaData.ads.size() == 0) {
            return;
        }

        PlayableAdModel model = metaData.ads.get(0);
        if (AppContext.getContext() != null) {
            int currentLifespan = elapsedSeconds(model.readyTime);

            // An expired scene loses its resource and reference, and message 56 starts a new load
            // that checks the cache again.
            if (currentLifespan > model.expireSeconds) {
                Logger.print("广告位" + affkey + "：" + model.name + "资源已失效 ");
                AdManager.getInstance().expireResource(model.resourceId);
                decrementRef(model.resourceId);
                taskHandler.obtainMessage(56).sendToTarget();
            }
        }
    }

    private int elapsedSeconds(long baseTimestamp) {
        // Truncates to whole seconds: 2,999 ms gives 2. A later or unset base value simply gives a
        // small or large count.
        return (int) ((System.currentTimeMillis() - baseTimestamp) / 1000L);
    }

    /**
     * Catches Throwable so any failing step becomes onLoadFailed on the work thread instead of
     * reaching the thread's looper.
     */
    private static final class TaskHandler extends Handler {

        private WeakReference<PlayableAdTask> controllerRef;

        TaskHandler(Looper looper, PlayableAdTask controller) {
            super(looper);
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (controllerRef != null) {
                PlayableAdTask controller = controllerRef.get();
                if (controller != null) {
                    try {
                        switch (msg.what) {

                            // start loading
                            case 48:
                                controller.startLoad();
                                break;

                            // reset and load again
                            case 56:
                                controller.resetAndLoad();
                                break;

                            // request config for the next ad
                            case 57:
                                controller.requestConfig();
                                break;

                            // download resources
                            case 49:
                                controller.downloadResource();
                                break;

                            // check resource expiry
                            case 55:
                                controller.checkExpiry();
                                break;

                            // config received
                            case 50:
                                controller.onConfigResponse(msg.obj);
                                break;

                            // config request failed
                            case 51:
                                // EventRelay posts an empty string, so msg.obj here is never null
                                // for this code.
                                controller.reportFailure(msg.obj.toString());
                                break;

                            // release
                            case 53:
                                controller.releaseAll();
                                break;
                        }
                    } catch (Throwable t) {
                        controller.onLoadFailed();
                    }
                }
            }
        }

        public void release() {
            controllerRef.clear();
        }
    }

    /**
     * Closes the request in AdManager, matching onRequestStart in requestConfig, then hands the
     * response text to the work thread as message 50.
     */
    private static final class DataRelay implements DataListener {

        private WeakReference<PlayableAdTask> controllerRef;

        @Override
        public void onData(Object obj) {
            forwardConfig((String) obj);
        }

        DataRelay(PlayableAdTask controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        public void forwardConfig(String jsonString) {

            AdManager.getInstance().onRequestEnd();

            if (controllerRef != null && controllerRef.get() != null &&
                    controllerRef.get().taskHandler != null) {
                controllerRef.get().taskHandler.obtainMessage(
                        50,
                        jsonString).sendToTarget();
            }
        }

        public void release() {

        }
    }

    /**
     * Any event from the HTTP client is treated as a failed request and posted as message 51.
     */
    private static final class EventRelay implements EventListener {

        private WeakReference<PlayableAdTask> controllerRef;

        @Override
        public void onEvent() {

            AdManager.getInstance().onRequestEnd();

            if (controllerRef != null && controllerRef.get() != null &&
                    controllerRef.get().taskHandler != null) {
                controllerRef.get().taskHandler.obtainMessage(
                        51, "").sendToTarget();
            }
        }

        EventRelay(PlayableAdTask controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        public void release() {
            controllerRef.clear();
        }
    }

    /**
     * False for another user id or without metadata; otherwise compares the scene's age since
     * readyTime with expireSeconds, like checkExpiry.
     */
    public boolean isResourceExpired(String userId) {

        if (!TextUtils.equals(userId, this.userId)) {
            return false;
        }

        if (metaData == null || metaData.ads == null || metaData.ads.size() == 0) {
            return false;
        }

        PlayableAdModel model = metaData.ads.get(0);
        if (AppContext.getContext() != null) {
            int currentLifespan = elapsedSeconds(model.readyTime);
            return (currentLifespan > model.expireSeconds);
        }

        return false;
    }

    /**
     * Used on failure: marks the first ad's resource expired in AdManager and drops one count for
     * it.
     */
    private void releaseCurrentResource() {
        if (metaData != null) {
            if (metaData.ads != null && metaData.ads.size() > 0) {

                String resId = metaData.ads.get(0).resourceId;
                AdManager.getInstance().expireResource(resId);
                decrementRef(resId);
            }
        }
    }

    private void incrementRef(String resId) {

        Integer currentCount = refCounts.get(resId);
        // An id seen for the first time starts at 1; an id at 1 goes to 2.
        Integer nextCount = currentCount == null ? 1 : currentCount + 1;

        refCounts.put(resId, nextCount);
    }

    private void decrementRef(String resId) {
        // Empty or never counted ids are ignored, and entries stay in the map even when they reach
        // zero.
        if (!TextUtils.isEmpty(resId)) {
            Integer currentCount = refCounts.get(resId);
            if (currentCount != null) {
                Integer nextCount = currentCount - 1;
                refCounts.put(resId, nextCount);
            }
        }
    }

    private void onLoadFailed() {

        // Makes the next startLoad go to the network instead of the cache.
        failed = true;
        releaseCurrentResource();
        clearLoading();

        Logger.log("广告位" + affkey + "：广告准备失败!", true);

        // 通知广告失败
        controllerHandler.obtainMessage(2).sendToTarget();
    }
}
