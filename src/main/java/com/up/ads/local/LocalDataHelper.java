package com.up.ads.local;

import android.content.Context;

import com.up.ads.adapter.common.AdSlot2;
import com.up.ads.cache.AdCacheLoader;
import com.up.ads.manager.settings.SettingsManager;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The local copy of the inner ads: their info as text lines and their images in the cache.
 */
public class LocalDataHelper {

    /**
     * One JSON line per configured inner ad; null before a config with inner ads was parsed.
     */
    public static ArrayList<String> getDataList(Context context) {
        ArrayList<AdSlot2> slots = SettingsManager.getInstance().getInnerAds();
        if (slots == null || slots.isEmpty()) return null;
        ArrayList<String> lines = new ArrayList<>();
        for (AdSlot2 slot : slots) {
            try {
                JSONObject line = new JSONObject();
                line.put("id", slot.id);
                line.put("title", slot.title);
                line.put("package_name", slot.packageName);
                line.put("market_url", slot.marketUrl);
                line.put("icon", slot.icon);
                lines.add(line.toString());
            } catch (Exception ignored) {
            }
        }
        return lines;
    }

    public static void checkCdnImages() {
        AdCacheLoader.preload();
    }
}
