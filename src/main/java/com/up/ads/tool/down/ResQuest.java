package com.up.ads.tool.down;

/**
 * One file to download: where from, where to, its size and the callback that hears how it goes.
 */
public class ResQuest {
    public String name;
    public String url;
    public String savepath;
    public String md5;
    public long fileSize;
    public int retryTimes;
    public DownQueue.DownCallback processCallback;
}
