/*
 * Keeps a resource zip and the ad-slot images named in SettingsManager on disk. The zip is
 * verified by MD5 and unzipped into the res directory; images are verified and copied into the
 * cache directory. syncResources is the entry point: it keeps the pending downloads whose URLs are
 * still configured, cancels the rest, starts the zip and queues images not yet cached. DownQueue
 * reports back through onDownSuccess and onDownFail. A failed download or an MD5 mismatch parks
 * the quest in retryQueue, which is replayed 5 seconds after pendingQuests becomes empty.
 * pendingQuests and retryQueue are locked on themselves and are created in syncResources, so it
 * must run before any callback arrives.
 */
package com.up.ads.resource;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdSlot2;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.SpHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.tool.down.DownQueue;
import com.up.ads.tool.down.ResQuest;
import com.up.ads.tool.utils.FileReadUtil;
import com.up.ads.tool.utils.Md5Utils;
import com.up.ads.tool.utils.UnZipper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResDownloadManager implements DownQueue.DownCallback {

    /**
     * Created lazily on first getInstance call.
     */
    private static ResDownloadManager instance;
    private DownQueue downQueue; // 实际下载
    private int retryBase = 1;
    private ResQuest currentQuest; // 当前res下载
    private Map<String, ResQuest> retryQueue; // 重试队列
    private Map<String, ResQuest> pendingQuests; // 下载中队列
    private int counter;
    private long lastFinishTime;
    private boolean finished;
    private Runnable delayedTask; // 延时重试下载任务

    public static ResDownloadManager getInstance() {
        if (instance == null) {
            instance = new ResDownloadManager();
        }
        return instance;
    }

    /**
     * Returns null before the first syncResources, while pendingQuests is still unset.
     */
    private ResQuest findQuest(String url) {
        if (pendingQuests != null) {
            if (pendingQuests.containsKey(url)) {
                return pendingQuests.get(url);
            }
        }
        return null;
    }

    /**
     * Registers the quest in pendingQuests by URL, replacing any earlier quest for that URL.
     * Setting processCallback to this makes DownQueue report to this manager.
     */
    private ResQuest createQuest(String url, long size, String md5, String path) {
        ResQuest quest = new ResQuest();
        quest.fileSize = size;
        quest.md5 = md5;
        quest.processCallback = this;
        quest.savepath = path;
        quest.url = url;

        pendingQuests.put(url, quest);

        return quest;
    }

    // Retry时，先加入到重试队列，不会立即重试下载
    private void retryQuest(ResQuest quest) {
        // A quest is only parked here; it runs again when scheduleRetry fires. After the
        // configured number of retries it is dropped.
        synchronized (retryQueue) {
            // For example, with a maximum of 3, retryTimes goes 1, 2, 3 on the first three
            // failures. The fourth failure finds 3 not below 3 and drops the quest, so there are
            // four attempts in all.
            if (quest.retryTimes < SettingsManager.getInstance().getMaxRetryTimes()) {
                quest.retryTimes++;
                retryQueue.put(quest.url, quest);
            } else {
                retryQueue.remove(quest.url);
            }
        }
    }

    /**
     * Retries start only once no downloads are pending, so a batch is not interrupted.
     */
    private void retryWhenIdle() {
        if (pendingQuests.size() == 0 && retryQueue.size() > 0) {
            scheduleRetry();
        }
    }

    /**
     * Skips URLs that already have a cache file. The temp name is the normalized path plus "tmp";
     * for example, a path /a/b.png becomes a/b.pngtmp under downTemp.
     */
    private void queueQuest(String url, long size, String md5) {
        if (!ResourcePaths.hasCache(url)) {
            String path = ResourcePaths.normalizePath(url);
            File saveDir = ResourcePaths.getDownTempDir();
            File saveFile = new File(saveDir, path + "tmp");

            ResQuest quest = createQuest(url, size, md5, saveFile.getAbsolutePath());
            downQueue.addDownResQuest(quest);
        }
    }

    @Override
    public void onReceive(long received, long total, long speed) {
    }

    /**
     * Removes the quest from pendingQuests before retryWhenIdle, so a last failing download can
     * start the retry timer itself.
     */
    @Override
    public void onDownFail(Exception e, int status, ResQuest resQuest) {
        synchronized (pendingQuests) {
            pendingQuests.remove(resQuest.url);
        }
        TrackingHelper.build().setKey("_NEW_SSD_DLDNOK").log();

        retryQuest(resQuest);
        retryWhenIdle();
    }

    @Override
    public void onDownSuccess(ResQuest resQuest) {
        synchronized (pendingQuests) {
            pendingQuests.remove(resQuest.url);
        }
        synchronized (retryQueue) {
            if (retryQueue.containsKey(resQuest.url)) {
                retryQueue.remove(resQuest.url);
            }
        }

        // The zip is told apart from images by identity with currentQuest. A retried zip is the
        // same object, so it still matches.
        if (currentQuest == resQuest) {
            TrackingHelper.build().setKey("_NEW_SSD_DLDOK").log();
            try {
                String fileMd5 = Md5Utils.fileMd5(resQuest.savepath);
                Logger.debug("res资源，下载资源md5：" + fileMd5);
                Logger.debug("res资源，原来资源md5：" + resQuest.md5);
                // A null md5 skips verification and the file is accepted as is.
                if (resQuest.md5 != null && !resQuest.md5.equals(fileMd5)) {
                    // 校验失败
                    File errorFile = new File(resQuest.savepath);
                    Logger.debug("res资源，下载完成后，md5检验失败：" + errorFile.getAbsolutePath());
                    errorFile.delete();

                    retryQuest(resQuest);
                } else {
                    // Clearing currentQuest here means any later success for this object takes the
                    // image branch.
                    currentQuest = null;
                    lastFinishTime = System.currentTimeMillis();
                    finished = true;

                    // 解压下载的资源包
                    String srcFile = resQuest.savepath;
                    String destDir = ResourcePaths.getResDir().getAbsolutePath();
                    Logger.debug("res资源，下载路径：" + resQuest.savepath);
                    Logger.debug("res资源，解压路径：" + destDir);

                    // Only a return value of 3 from UnZipper.unzip counts as success.
                    boolean unzipSuccess = UnZipper.unzip(srcFile, destDir) == 3;
                    Logger.debug("res资源，解压结果：" + unzipSuccess);
                    // The URL is stored only after a good unzip. A failed unzip leaves the key
                    // unchanged, so the next syncResources downloads the zip again.
                    if (unzipSuccess) {
                        // 标识res渠道已完成
                        SpHelper.putString(UPAdsSdk.getContext(), "FINISH_RES_URL_KEY", resQuest.url);
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                File fileImg = new File(resQuest.savepath);
                if (resQuest.md5 != null && !resQuest.md5.equals(Md5Utils.fileMd5(resQuest.savepath))) {
                    // 校验失败
                    Logger.debug("image资源，下载完成后，md5检验失败：" + fileImg.getAbsolutePath());
                    fileImg.delete();

                    retryQuest(resQuest);
                } else {
                    // 将image文件复制到cache根目录
                    String lastPathImgSrc = ResourcePaths.normalizePath(resQuest.url);
                    // The copy goes to the same path that hasCache checks, so later syncs skip
                    // this URL. The temp file is deleted even if the copy failed.
                    File fileImgDest = new File(ResourcePaths.getCacheDir(), lastPathImgSrc);
                    boolean fileImgDestCopied = FileReadUtil.copyFile(fileImg.getAbsolutePath(), fileImgDest.getAbsolutePath());
                    Logger.debug("image资源，下载完成后，复制结果：" + fileImgDestCopied);
                    Logger.debug("image资源，下载完成后，保存路径：" + fileImgDest.getAbsolutePath());

                    fileImg.delete();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // 所有资源都下载完时，统一处理retry机制
        retryWhenIdle();
    }

    /**
     * Moves a pending quest into dst, keeping the object and its retry count. It does nothing for
     * a URL that is not pending.
     */
    private void moveQuest(Map<String, ResQuest> dst, String url) {
        ResQuest quest = findQuest(url);
        if (quest != null) {
            dst.put(url, quest);
            if (pendingQuests != null) {
                pendingQuests.remove(url);
            }
        }
    }

    private void scheduleRetry() {
        // Only one delayed retry exists at a time. Clearing delayedTask first inside run lets
        // failures during the replay schedule the next round.
        if (delayedTask == null) {
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    delayedTask = null;

                    synchronized (retryQueue) {
                        Iterator<String> it = retryQueue.keySet().iterator();

                        while (it.hasNext()) {
                            String url = it.next();
                            ResQuest qRetry = retryQueue.get(url);
                            synchronized (pendingQuests) {
                                // Entries stay in retryQueue after being re-queued. They leave it
                                // only on success, by passing the retry limit, or through
                                // syncResources.
                                pendingQuests.put(url, qRetry);
                            }
                            downQueue.addDownResQuest(qRetry);
                        }
                    }
                    downQueue.start();
                }
            };

            // Runs after a 5000 ms delay on the work thread.
            Helper.runOnWorkThread(delayedTask, 5000L);
        }
    }

    public void syncResources() {
        SettingsManager settings = SettingsManager.getInstance();
        if (settings == null) {
            return;
        }

        // 取消等待中的重试任务
        if (delayedTask != null) {
            // Cancelling first stops a queued replay from re-adding quests while the maps are
            // rebuilt.
            Helper.removeOnWorkThread(delayedTask);
            delayedTask = null;
        }

        // 确保有一个retryQueue
        // 用于image资源重试
        if (retryQueue == null) {
            retryQueue = new HashMap<String, ResQuest>();
        }

        // 保留仍然需要的下载任务
        Map<String, ResQuest> newQuests = new HashMap<String, ResQuest>();

        // res 相关处理
        String resUrl = settings.getResUrl();
        // Keeps the zip quest if it is still downloading, so it is neither cancelled nor created
        // again.
        moveQuest(newQuests, resUrl);

        // image 相关处理
        ArrayList<AdSlot2> adSlots = settings.getAdSlots();
        // On the first call pendingQuests is null, so nothing is moved.
        if (adSlots != null && pendingQuests != null) {
            Iterator<AdSlot2> it = adSlots.iterator();
            while (it.hasNext()) {
                AdSlot2 slot = it.next();

                moveQuest(newQuests, slot.imgH);
                moveQuest(newQuests, slot.imgV);
                moveQuest(newQuests, slot.button);
            }
        }
        if (pendingQuests != null) {
            // 停止所有的image抓取
            if (pendingQuests.size() > 0) {
                // Only quests not moved into newQuests remain here, so only URLs that are no
                // longer configured are cancelled. A copy of the keys is walked, taken under the
                // lock that the download callbacks hold while they remove entries.
                Iterator<String> pendingRemoved;
                synchronized (pendingQuests) {
                    pendingRemoved = new ArrayList<String>(pendingQuests.keySet()).iterator();
                }
                while (pendingRemoved.hasNext()) {
                    String url = pendingRemoved.next();

                    synchronized (retryQueue) {
                        retryQueue.remove(url);
                    }

                    if (downQueue != null) {
                        downQueue.deleteDownResquest(url);
                    }
                }

                synchronized (pendingQuests) {
                    // 清空image资源操作
                    pendingQuests.clear();
                }
            }
        }

        if (pendingQuests == null) {
            pendingQuests = new HashMap<String, ResQuest>();
        }

        // Restores the kept quests after the cancellation pass has emptied pendingQuests.
        if (newQuests.size() > 0) {
            // 替换queue
            synchronized (pendingQuests) {
                pendingQuests.putAll(newQuests);
            }
            newQuests.clear();
        }

        // 确保有一个dwonQueue
        if (downQueue == null) {
            downQueue = new DownQueue();
        }

        // 开始下载res
        ResQuest rQuest = findQuest(resUrl);
        // No pending zip quest exists, so a new one is created unless FINISH_RES_URL_KEY already
        // holds this exact URL.
        if (rQuest == null) {
            counter = 0;

            // 一次下载成功后，不再下载
            String oldRes = SpHelper.getString(UPAdsSdk.getContext(), "FINISH_RES_URL_KEY");
            if (oldRes == null || !oldRes.equals(resUrl)) {
                File saveDir = ResourcePaths.getDownTempDir();
                // A timestamped name gives each new zip download its own temp file.
                File saveFile = new File(saveDir, "adsRes_" + System.currentTimeMillis() + ".ziptmp");
                rQuest = createQuest(resUrl, settings.getResSize(), settings.getResMd5(), saveFile.getAbsolutePath());

                downQueue.addDownResQuest(rQuest);
            }
        }

        // currentQuest is null when the zip is already done, so every success then takes the image
        // branch.
        currentQuest = rQuest;
        if (rQuest != null) {
            TrackingHelper.build().setKey("_NEW_SSD_DLD").log();

            // The zip quest is started on its own before the image quests are queued.
            downQueue.start(rQuest);
        }

        if (adSlots != null) {
            Iterator<AdSlot2> it = adSlots.iterator();
            while (it.hasNext()) {
                AdSlot2 slot = it.next();

                // Each slot contributes up to three files: horizontal image, vertical image and
                // button.
                queueQuest(slot.imgH, slot.imgHSize, slot.imgHMd5);
                queueQuest(slot.imgV, slot.imgVSize, slot.imgVMd5);
                queueQuest(slot.button, slot.buttonSize, slot.buttonMd5);
            }
        }

        // Starts the queue so the newly added image quests download.
        downQueue.start();
    }
}
