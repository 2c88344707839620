package com.beldedor.playablead.business;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.playablead.business.loader.ResourceCallback;
import com.beldedor.playablead.business.report.Logger;
import com.up.ads.tool.Helper;
import com.up.ads.tool.down.DownQueue;
import com.up.ads.tool.down.ResQuest;
import com.up.ads.tool.utils.UnZipper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the playable sessions share: the ad object and zone of each user, the downloads and the
 * unpacked resources, counted by the sessions that use them.
 */
public class AdManager {

    /**
     * One instance for the process; every field below is read and written under its monitor.
     */
    private static final AdManager INSTANCE = new AdManager();

    private final Set<String> sessions = new HashSet<>();
    private final Map<String, Handler.Callback> receivers = new HashMap<>();
    private final Map<String, Boolean> zones = new HashMap<>();
    /**
     * Sessions using each unpacked resource, never below zero; refresh deletes an entry at zero
     * from disk.
     */
    private final Map<String, Integer> refCounts = new HashMap<>();
    /**
     * Resources whose unpacked directory is taken as current.
     */
    private final Set<String> downloaded = new HashSet<>();
    // the sessions waiting for each url being downloaded
    private final Map<String, List<Waiter>> downloads = new HashMap<>();
    private DownQueue downQueue;
    /**
     * Config requests in flight; while this is above zero, refresh deletes nothing.
     */
    private int requests;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String tag) {
        sessions.add(tag);
    }

    // With the last session gone nobody waits for the downloads, so they are dropped.
    public synchronized void unregister(String tag) {
        sessions.remove(tag);
        if (sessions.isEmpty() && downQueue != null) {
            downQueue.stop();
            downQueue = null;
            downloads.clear();
        }
    }

    // The ad object of a user: it receives its sessions' events, and its zone picks the server.
    public synchronized void bind(String userId, Handler.Callback receiver, boolean global) {
        receivers.put(userId, receiver);
        zones.put(userId, global);
    }

    public synchronized void unbind(String userId) {
        receivers.remove(userId);
        zones.remove(userId);
    }

    public synchronized boolean isGlobal(String userId) {
        Boolean global = zones.get(userId);
        // A user that was never bound, or has been unbound, counts as global.
        return global == null || global;
    }

    // Hands the event (its "eventAction" and extras) to the user's ad object on the main thread.
    public void sendEvent(Context ctx, final String userId, final Bundle event) {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Handler.Callback receiver;
                synchronized (AdManager.this) {
                    // Looked up when the runnable runs, so an event for a user unbound in the
                    // meantime is dropped.
                    receiver = receivers.get(userId);
                }
                if (receiver != null) {
                    Message msg = Message.obtain();
                    msg.setData(event);
                    // Called outside the lock, so the receiver may call back into the manager.
                    receiver.handleMessage(msg);
                }
            }
        });
    }

    public synchronized void onRequestStart() {
        requests++;
    }

    public synchronized void onRequestEnd() {
        // An unmatched end is ignored, so the count never goes negative and a later start still
        // holds refresh back.
        if (requests > 0) {
            requests--;
        }
    }

    public synchronized void useResource(String resId) {
        count(resId, 1);
    }

    /**
     * counts maps a resId to how many uses the session took; all of them are given back at once.
     */
    public synchronized void releaseResources(HashMap<String, Integer> counts) {
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            count(entry.getKey(), -entry.getValue());
        }
    }

    // A session is done with a resource that is out of date: it is no longer taken as downloaded.
    public synchronized void expireResource(String resId) {
        if (!TextUtils.isEmpty(resId)) {
            downloaded.remove(resId);
            count(resId, -1);
        }
    }

    public synchronized void onDownloaded(String resId) {
        downloaded.add(resId);
    }

    public synchronized boolean isDownloaded(String resId) {
        return downloaded.contains(resId);
    }

    // Deletes the unpacked resources that no session uses; not while a config request is out, as
    // its answer may name one of them again.
    public synchronized void refresh(Context ctx) {
        if (ctx == null || requests > 0) {
            return;
        }
        Iterator<Map.Entry<String, Integer>> it = refCounts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            // count never stores less than zero, so this picks out every resource no session uses.
            // Removal goes through the iterator so the loop can go on.
            if (entry.getValue() <= 0) {
                delete(new File(FileUtils.getDir(ctx, entry.getKey())));
                downloaded.remove(entry.getKey());
                it.remove();
            }
        }
    }

    /**
     * Empty ids are not counted. Example: a count of 1 changed by -3 is stored as 0, not -2.
     */
    private void count(String resId, int change) {
        if (!TextUtils.isEmpty(resId)) {
            Integer current = refCounts.get(resId);
            refCounts.put(resId, Math.max(0, (current == null ? 0 : current) + change));
        }
    }

    /**
     * Downloads item.url to item.savepath and unpacks it into FileUtils.getDir(ctx, item.name).
     * Sessions asking for a url already on its way wait for that download.
     */
    public void download(ResQuest item, String userId, ResourceCallback callback) {
        synchronized (this) {
            // Keyed by url, so resources served from one url share one download and one archive.
            List<Waiter> waiting = downloads.get(item.url);
            if (waiting != null) {
                waiting.add(new Waiter(item, callback));
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(new Waiter(item, callback));
            Logger.log("用户" + userId + "：下载" + item.url, true);
            try {
                if (downQueue == null) {
                    downQueue = new DownQueue();
                }
                // The callback finds its sessions through the waiting list for the request's url.
                item.processCallback = new Unpacker();
                // Put in before start, so a callback made from within start still finds its
                // waiters.
                downloads.put(item.url, waiting);
                downQueue.start(item);
                return;
            } catch (RuntimeException e) {
                // The lock is still held, so this first waiter is the only one; it is failed
                // below, outside the lock.
                downloads.remove(item.url);
                Logger.log("资源下载无法开始：" + e, true);
            }
        }
        // Reached only when the download could not start.
        callback.onFailed();
    }

    /**
     * Depth first, because File.delete fails on a directory that is not empty.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static final class Waiter {
        final ResQuest item;
        final ResourceCallback callback;

        Waiter(ResQuest item, ResourceCallback callback) {
            this.item = item;
            this.callback = callback;
        }
    }

    /**
     * One per download; it reaches its sessions through the request's url.
     */
    private final class Unpacker implements DownQueue.DownCallback {

        @Override
        public void onReceive(long rcvbytes, long totalbytes, long bytepers) {
        }

        @Override
        public void onDownFail(Exception ex, int code, ResQuest req) {
            List<Waiter> waiting;
            DownQueue queue;
            synchronized (AdManager.this) {
                // Taken out under the lock, so a later request for this url starts a fresh
                // download instead of joining a finished one. The queue is also read here, because
                // unregister may clear it.
                waiting = downloads.remove(req.url);
                queue = downQueue;
            }
            Logger.log("资源下载失败：" + req.url + "，" + code, true);
            // The failure ends the sessions' loads, so the request leaves the queue; the queue would
            // otherwise restart it ahead of later requests when it believes the device offline.
            if (queue != null) {
                queue.deleteDownResquest(req.url);
                queue.start();
            }
            if (waiting != null) {
                for (Waiter waiter : waiting) {
                    waiter.callback.onFailed();
                }
            }
        }

        @Override
        public void onDownSuccess(ResQuest req) {
            List<Waiter> waiting;
            synchronized (AdManager.this) {
                waiting = downloads.remove(req.url);
            }
            if (waiting == null) {
                return;
            }
            Context ctx = AppContext.getContext();
            Map<String, Boolean> unpacked = new HashMap<>();
            // Waiters on one url may name different resources; each name is unpacked once from the
            // same archive. Without a context nothing is unpacked, and every waiter fails below.
            for (Waiter waiter : waiting) {
                String resId = waiter.item.name;
                if (ctx != null && !unpacked.containsKey(resId)) {
                    String dir = FileUtils.getDir(ctx, resId);
                    boolean ok = UnZipper.unzip(req.savepath, dir) == 3;
                    if (!ok) {
                        // A partly unpacked directory is removed so that it is not taken for a
                        // resource.
                        delete(new File(dir));
                    }
                    Logger.log("资源" + resId + "解压" + (ok ? "成功" : "失败"), true);
                    unpacked.put(resId, ok);
                }
            }
            // The temp directories go either way: without one an unpacked resource counts as
            // complete, and a bad archive is downloaded again.
            if (ctx != null) {
                for (String resId : unpacked.keySet()) {
                    // That is res/temp/<resId> under the module's files directory.
                    delete(new File(FileUtils.getDir(ctx, "temp"), resId));
                }
            }
            for (Waiter waiter : waiting) {
                // A name that is missing from unpacked, as when there was no context, counts as
                // failed.
                if (Boolean.TRUE.equals(unpacked.get(waiter.item.name))) {
                    waiter.callback.onDownloaded(waiter.item);
                } else {
                    waiter.callback.onFailed();
                }
            }
        }
    }
}
