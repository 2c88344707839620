/*
 * Serializes downloads. Requests queue in a Vector with unique urls, and the single curDownTask
 * slot holds the running DownTask, wired to this object as callback and to the shared
 * ThreadHandler. start or resume turns the head request into a task; when the task ends it calls
 * onDownEnd, which starts the next one unless the stop flag is set. pause keeps the task so its
 * saved progress can be resumed, while stop releases the task and empties the queue.
 */
package com.up.ads.tool.down;

import android.text.TextUtils;

import com.up.ads.UpBaseSdk;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Runs one DownTask at a time; pending requests wait in requestList and are started in insertion
 * order from onDownEnd.
 */
public class DownQueue implements DownQueueCallback {

    /**
     * Attached to a request as processCallback. DownTask calls onReceive with downloaded bytes,
     * total bytes and bytes per second, and calls onDownFail or onDownSuccess when a run ends.
     */
    public static interface DownCallback {
        void onReceive(long rcvbytes, long totalbytes, long bytepers);

        void onDownFail(Exception ex, int code, ResQuest req);

        void onDownSuccess(ResQuest req);
    }

    /**
     * Pending requests, each url at most once. next and isHasNext lock on the vector itself.
     */
    private Vector<ResQuest> requestList = new Vector<ResQuest>(4);
    private DownTask curDownTask = null;

    private ThreadHandler mThreadHandler = new ThreadHandler();

    /**
     * Set by pause and stop, cleared by resume and start. While it is set, onDownEnd does not
     * advance the queue.
     */
    private boolean stop;

    /***************************************************************************
     * 将Resquest插入data_queue 队列.
     * @param req
     */
    private void insert(ResQuest req) {
        try {
            // A url that is already pending is dropped, so the earlier request keeps its place and
            // its callback.
            if (!isExist(req.url)) {
                requestList.add(req);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /***************************************************************************
     * 获取Reques
     */
    private ResQuest next() {
        synchronized (requestList) {
            // Callers check the size first, because remove(0) on an empty Vector throws
            // ArrayIndexOutOfBoundsException.
            return requestList.remove(0);
        }
    }

    /***************************************************************************
     * 插入一个下载队列
     * 
     * @param req 请求,url 下载URL，savePath 存放路径
     */
    public void addDownResQuest(ResQuest req) {
        if (TextUtils.isEmpty(req.url) || TextUtils.isEmpty(req.savepath)) {
            throw new IllegalArgumentException("The url or savepath is null or empty.");
        }
        // A request for the url already downloading replaces the running task's request, so later
        // progress and results go to the new request's processCallback.
        if (curDownTask != null && curDownTask.request != null &&
        		req.url.equals(curDownTask.request.url)) {
        	curDownTask.request = req;
        } else {
        	insert(req);
        }
    }
    
    /**
     * 是否正在下载
     */
    public boolean isDowning() {
        return (curDownTask != null && !curDownTask.isStopped());
    }

    /**
     * 删除对应的下载项 
     * @param url
     */
    public void deleteDownResquest(String url) {
        try {
            if (requestList.size() > 0) {
                // Matches are collected first and removed after the loop, since removing from the
                // Vector while iterating over it would throw ConcurrentModificationException.
                List<ResQuest> temp = new ArrayList<ResQuest>(2);
                for (ResQuest req : requestList) {
                    if (req != null && req.url != null && req.url.equals(url)) {
                        temp.add(req);
                    }
                }
                if (temp.size() > 0) requestList.removeAll(temp);
            }
            
            // Releasing the running task saves its record and detaches its callback, so it can no
            // longer call onDownEnd. Nothing else starts until the next start or resume.
            if (curDownTask != null && curDownTask.request != null && 
                    url.equals(curDownTask.request.url)) {
                curDownTask.release();
                curDownTask = null;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 是否存在该下载地址的任务
     */
    public boolean isExist(String url) {
        for (int i = requestList.size() - 1; i >= 0; i--) {
            ResQuest res = requestList.get(i);
            if(res!=null){
                if(res.url!=null){
                    if(res.url.equals(url))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * 有其它下载项
     */
    public boolean isHasNext() {
        synchronized (requestList) {
            return requestList.size() > 0;
        }
    }

    /**
     * 网络是否正常
     */
    @Override
    public synchronized boolean isNetConnected() {
        return DeviceInfoHelper.isNetworkConnected(UpBaseSdk.getContext());
    }

    /**
     * 队列是否stop
     */
    public boolean isStoped() {
        return stop;
    }

    /**
     * 在任务下载完成后加入下一个任务到下载队列，并自动开始该任务下载
     */
    @Override
    public synchronized void onDownEnd() {
        // Cleared before the stop check, so that after a pause the next start or resume builds a
        // fresh task from the queue instead of restarting the one that ended.
        curDownTask = null;
        if (this.stop) return;
        if (isHasNext()) {
            curDownTask = new DownTask(next());
            curDownTask.callback = this;
            curDownTask.threadHandler = mThreadHandler;
            curDownTask.startDown();
        }
    }

    /**
     * 暂停下载,调用后需要重新start才能继续下载
     */
    public void pause() {
        if (!stop) {
            this.stop = true;
            if (curDownTask != null) {
                curDownTask.pause();
            }
        }
    }

    /**
     * 调用后启动下载队列
     */
    public void resume() {
        // Acts only when paused or idle. A kept task restarts through startDown, which rebuilds
        // its DownRecord from what pause saved; with no task, start takes the head of the queue. A
        // running, unpaused queue is left alone.
        if (stop || curDownTask == null) {
            this.stop = false;
            if (curDownTask != null) {
                curDownTask.startDown();
            } else {
                start();
            }
        }
    }

    /**
    * start down queue
    */
    public synchronized void start() {
        int size = 0;
        synchronized (requestList) {
            size = requestList.size();
        }
        Logger.debug("===start down queue===" + " size: " + size);
        // An empty queue with no task is a no-op, and the stop flag keeps its value.
        if (size <= 0 && curDownTask == null) return;
        this.stop = false;
        if (curDownTask != null) {
            // A kept task is restarted only if it is stopped. Its callback and handler are
            // reattached, and start reuses its in-memory DownRecord.
            if (curDownTask.isStopped()) {
                curDownTask.callback = this;
                curDownTask.threadHandler = mThreadHandler;
                curDownTask.start();
            }
        } else if (size > 0) {
            curDownTask = new DownTask(next());
            curDownTask.callback = this;
            curDownTask.threadHandler = mThreadHandler;
            curDownTask.startDown();
        }
    }
    
    /**
     * 将URL放入到下载队列并自动开始下下载
     * @param req
     */
    public void start(ResQuest req) {
        // If the url is already downloading, only the request is swapped, and start leaves the
        // running task alone.
        this.addDownResQuest(req);
        this.start();
    }

    /**
     * Releases the current task and drops all pending requests, so a later start or resume begins
     * with the next request added.
     */
    public void stop() {
        if (!stop) {
            this.stop = true;
            if (curDownTask != null) {
                curDownTask.release();
                curDownTask = null;
            }
            requestList.clear();
        }
    }
}
