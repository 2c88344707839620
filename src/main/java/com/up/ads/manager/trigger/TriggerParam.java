/*
 * Holds a placement's show rules and decides whether an ad may be shown now. There are three
 * rules: a delay after SDK init, a number of rejected attempts between shows, and a per-day cap
 * whose count is stored through SpHelper under a key that changes each day. It also maps show
 * numbers to aff names, so the platform for the next show is chosen from today's stored count.
 * canShow counts attempts; recordShow resets that count and increments the stored daily count,
 * which getPlatform and getBackupPlatform then read.
 */
package com.up.ads.manager.trigger;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.Logger;
import com.up.ads.tool.SpHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TriggerParam {
    /**
     * This is a delay in milliseconds measured from UPAdsSdk.getInitTimestamp(), not a clock time.
     */
    private long showTime;
    /**
     * The number of canShow calls rejected before a show is allowed; 0 or less turns the interval
     * rule off.
     */
    private int intervalCount;
    /**
     * The maximum number of shows per day; 0 or less means there is no cap.
     */
    private int dailyShowTimes;

    private String placementKey;
    /**
     * Keys are show numbers as strings starting at "1", and values are aff names.
     */
    private Map<String, String> platforms = new ConcurrentHashMap<>();

    // 备用平台
    private Map<String, String> backupPlatforms = new ConcurrentHashMap<>();

    /**
     * tryCount is kept only in memory, so a new instance starts again at 0.
     */
    private int tryCount;
    private int showCount;

    public TriggerParam(String placementKey) {
        this.placementKey = placementKey;
    }

    // Key changes once per day (days since epoch)
    private String getDailyShownKey() {
        // The key changes when whole days since the epoch tick over, which happens at UTC midnight
        // rather than local midnight. On day N the key is placementKey + "_shown_" + N.
        long time = System.currentTimeMillis() / (1000L * 60L * 60L * 24L);
        return placementKey + "_shown_" + time;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setIntervalCount(int intervalCount) {
        this.intervalCount = intervalCount;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void addPlatform(String key, String value) {
        platforms.put(key, value);
    }

    public void setDailyShowTimes(int dailyShowTimes) {
        this.dailyShowTimes = dailyShowTimes;
    }

    public void addBackupPlatform(String k, String v) {
        backupPlatforms.put(k, v);
    }

    /**
     * setDelayShow, getShowAfterInitMills, setIntervalTime and getShowOrder are other names that
     * act on the same fields as setShowTime, getShowTime, setIntervalCount and getPlatform.
     */
    public void setDelayShow(long showAfterInitMills) {
        setShowTime(showAfterInitMills);
    }

    public long getShowAfterInitMills() {
        return getShowTime();
    }

    public void setIntervalTime(int intervalCount) {
        setIntervalCount(intervalCount);
    }

    public String getShowOrder() {
        return getPlatform();
    }

    // The callers pass the aff name first and the show number second. "set" keeps the last name
    // for a show number; "add" keeps the first and puts later ones in the backup map.
    public void setShowOrder(String affName, String showNumber) {
        addPlatform(showNumber, affName);
    }

    public void addShowOrder(String affName, String showNumber) {
        // Example: addShowOrder("a","1") followed by addShowOrder("b","1") leaves "1"→a in
        // platforms and "1"→b in the backups. A third call with "c" replaces b in the backup map.
        if (platforms.containsKey(showNumber)) {
            addBackupPlatform(showNumber, affName);
        } else {
            addPlatform(showNumber, affName);
        }
    }

    public boolean canShow() {
        // Example: with showTime 5000 and 3000 ms passed since init, this returns false.
        if (System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() < getShowTime()) {
            Logger.debug("TriggerParam showTime < " + showTime + "，没有达到延迟展示时间，return false");
            return false;
        }

        if (intervalCount > 0) {
            Logger.debug("TriggerParam mTryCount is " + (1 + tryCount) + " mIntervalTime is " + intervalCount);
            // Example with intervalCount 2: the first two calls return false and raise tryCount to
            // 2, and the third passes. tryCount stays at 2 until recordShow, so later calls pass
            // as well. The rule also applies before the first show.
            if (tryCount < intervalCount) {
                Logger.debug("TriggerParam 没有达到间隔次数，return false");
                tryCount++;
                return false;
            }
        }

        if (dailyShowTimes > 0) {
            // The count is read from storage on each call, so another instance with the same
            // placementKey sees today's shows. Example: with a cap of 3 and 3 stored, canShow
            // returns false.
            showCount = SpHelper.getInt(UPAdsSdk.getContext(), getDailyShownKey());

            Logger.debug("TriggerParam mShowCount is " + (showCount + 1) + " mDailyShowTimes is " + dailyShowTimes);

            if ((dailyShowTimes != 0) && (showCount >= dailyShowTimes)) {
                Logger.debug("TriggerParam 超过每日最大显示次数，return false");
                return false;
            }
        }

        return true;
    }

    public void recordShow() {
        // Resetting tryCount makes the interval rule start over after every show.
        this.tryCount = 0;
        // Increments today's stored count, read again so a count from an earlier day or a cap
        // that skips the read does not carry over.
        this.showCount = SpHelper.getInt(UPAdsSdk.getContext(), getDailyShownKey()) + 1;
        SpHelper.putInt(UPAdsSdk.getContext(), getDailyShownKey(), this.showCount);
    }

    public String getPlatform() {
        showCount = SpHelper.getInt(UPAdsSdk.getContext(), getDailyShownKey());
        Logger.debug("TriggerParam mShowCount is " + (showCount + 1));
        // Example: with a stored count of 0 the lookup uses "1", and after two shows today it uses
        // "3". The order starts over each day, and the result is null when there is no entry for
        // that number.
        String platform = this.platforms.get(1 + showCount + "");
        Logger.debug("TriggerParam platform is " + platform);
        return platform;
    }

    public String getBackupPlatform() {
        showCount = SpHelper.getInt(UPAdsSdk.getContext(), getDailyShownKey());
        Logger.debug("TriggerParam mShowCount is " + (showCount + 1));
        // Uses the same numbering on the backup map, which only has entries where addShowOrder met
        // a show number that was already taken.
        String platform = this.backupPlatforms.get(1 + showCount + "");
        Logger.debug("TriggerParam platform is " + platform);
        return platform;
    }
}
