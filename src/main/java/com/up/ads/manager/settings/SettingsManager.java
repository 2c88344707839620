/*
 * A process-wide singleton of plain fields with getters and setters, where getConfigVersion,
 * getAdSlots and getMaxRetryTimes just delegate to another getter. Only two getters compute
 * anything: getRetryDelay clamps its index into the configured list, and getPreloadDelay falls
 * back to 0 for a type with no entry.
 */
package com.up.ads.manager.settings;

import com.up.ads.adapter.common.AdSlot2;
import com.up.ads.adapter.common.AdType;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The global settings of the online config. OnlineConfig writes them on each parse; the loaders
 * read them. Times are in milliseconds.
 */
public class SettingsManager {
    /**
     * Created lazily on the first getInstance call; the class-level lock guards only that
     * creation.
     */
    private static SettingsManager instance;

    private long ttl;
    /**
     * Read back through getDebugLevel.
     */
    private long logLevel;
    private String location;
    private String version;
    private long biddingDelay;
    private long auctionDelay;
    private boolean openIsReady;
    private String innerAdsResource;
    private long innerAdsResourceSize;
    private String innerAdsResourceMd5;
    /**
     * getInnerAds and getAdSlots return this same list object; it stays null until setInnerAds
     * runs.
     */
    private ArrayList<AdSlot2> innerAds;
    private int retryTimes;
    /**
     * When null or empty, getRetryDelay returns 0, so retries have no wait.
     */
    private long[] retryLimits;
    /**
     * Per-type preload delays; a type with no entry reads as 0 through getPreloadDelay.
     */
    private Map<AdType, Long> delayLoading = new ConcurrentHashMap<>();
    private String moreListTagName;
    private String moreListUrl;

    public static synchronized SettingsManager getInstance() {
        if (instance == null) instance = new SettingsManager();
        return instance;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public long getDebugLevel() {
        return logLevel;
    }

    public void setLogLevel(long logLevel) {
        this.logLevel = logLevel;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVersion() {
        return version;
    }

    public String getConfigVersion() {
        return getVersion();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getBiddingDelay() {
        return biddingDelay;
    }

    public void setBiddingDelay(long biddingDelay) {
        this.biddingDelay = biddingDelay;
    }

    public long getCallAuctionDelay() {
        return auctionDelay;
    }

    public void setAuctionDelay(long auctionDelay) {
        this.auctionDelay = auctionDelay;
    }

    public boolean isReadyReportEnabled() {
        return openIsReady;
    }

    public void setOpenIsReady(boolean openIsReady) {
        this.openIsReady = openIsReady;
    }

    public String getResUrl() {
        return innerAdsResource;
    }

    public void setInnerAdsResource(String url) {
        this.innerAdsResource = url;
    }

    public long getResSize() {
        return innerAdsResourceSize;
    }

    public void setInnerAdsResourceSize(long size) {
        this.innerAdsResourceSize = size;
    }

    public String getResMd5() {
        return innerAdsResourceMd5;
    }

    public void setInnerAdsResourceMd5(String md5) {
        this.innerAdsResourceMd5 = md5;
    }

    public ArrayList<AdSlot2> getInnerAds() {
        return innerAds;
    }

    public ArrayList<AdSlot2> getAdSlots() {
        return getInnerAds();
    }

    public void setInnerAds(ArrayList<AdSlot2> innerAds) {
        this.innerAds = innerAds;
    }

    /**
     * How often a failed load or download is retried ("retry_times.times").
     */
    public int getMaxRetryCount() {
        return retryTimes;
    }

    public int getMaxRetryTimes() {
        return getMaxRetryCount();
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    /**
     * The wait before retry number n (from 0); past the configured list the last wait repeats.
     */
    public long getRetryDelay(int n) {
        // Copied to a local so that a concurrent setRetryLimits can't swap the array between the
        // length check and the index.
        long[] limits = retryLimits;
        if (limits == null || limits.length == 0) return 0;
        // Clamps n into [0, length-1]: with limits {1000, 5000}, n=0 gives 1000, n=5 gives 5000
        // and n=-1 gives 1000.
        return limits[Math.max(0, Math.min(n, limits.length - 1))];
    }

    public void setRetryLimits(long[] retryLimits) {
        this.retryLimits = retryLimits;
    }

    public long getPreloadDelay(AdType adType) {
        // ConcurrentHashMap.get throws on a null key, so a null type skips the lookup and, like a
        // type never set, yields 0.
        Long delay = adType == null ? null : delayLoading.get(adType);
        return delay == null ? 0 : delay;
    }

    /**
     * The delay is autoboxed and can't be null, but ConcurrentHashMap.put throws
     * NullPointerException on a null adType.
     */
    public void setDelayLoading(AdType adType, long delay) {
        delayLoading.put(adType, delay);
    }

    public String getAppsTitle() {
        return moreListTagName;
    }

    public void setMoreListTagName(String tagName) {
        this.moreListTagName = tagName;
    }

    public String getAppsUrl() {
        return moreListUrl;
    }

    public void setMoreListUrl(String url) {
        this.moreListUrl = url;
    }
}
