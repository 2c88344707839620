package com.up.ads.cache;

import android.text.TextUtils;

import com.up.ads.adapter.common.AdSlot2;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.resource.ResourcePaths;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the images of the configured inner ads from their CDN addresses into the resource cache,
 * skipping those already there.
 */
public class AdCacheLoader {
    private static boolean running;

    public static void preload() {
        synchronized (AdCacheLoader.class) {
            if (running) return;
            running = true;
        }
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<AdSlot2> slots = SettingsManager.getInstance().getInnerAds();
                    if (slots == null) return;
                    for (AdSlot2 slot : new ArrayList<>(slots)) {
                        for (String url : new String[]{slot.imgH, slot.imgV, slot.button, slot.icon}) {
                            if (!TextUtils.isEmpty(url) && !ResourcePaths.hasCache(url)) {
                                fetch(url, ResourcePaths.getCacheFile(url));
                            }
                        }
                    }
                } finally {
                    synchronized (AdCacheLoader.class) {
                        running = false;
                    }
                }
            }
        });
    }

    private static void fetch(String url, File dest) {
        File temp = new File(dest.getAbsolutePath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            dest.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.warn("AdCacheLoader " + url + " answered " + connection.getResponseCode());
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (temp.renameTo(dest)) {
                Logger.debug("AdCacheLoader cached " + url);
            }
        } catch (Throwable e) {
            Logger.warn("AdCacheLoader " + url + " failed: " + e);
        } finally {
            temp.delete();
            if (connection != null) connection.disconnect();
        }
    }
}
