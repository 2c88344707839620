package com.up.ads.adapter.exit.inner.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.up.ads.adapter.common.AdSlot2;
import com.up.ads.adapter.exit.inner.InnerExitCallback;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.resource.ResourcePaths;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Holds one loaded set of exit-list ads; each instance registers itself under a random key so the
 * activity can find it from an Intent extra.
 */
public class InnerListExitAd {
    private WeakReference<Context> contextRef;
    /**
     * Weak values let an unused ad be collected; a lookup then returns null.
     */
    private static HashMap<String, WeakReference<InnerListExitAd>> instances = new HashMap<>();

    private String instanceKey;
    private boolean loaded;
    private String affJson;
    private String placement;
    private ArrayList<AdSlot2> selectedAds = new ArrayList<>(); // 选中的广告集合
    private Map<String, Bitmap> bitmaps = new HashMap<>();

    private ArrayList<AdSlot2> adPool = new ArrayList<>();

    private InnerExitCallback listener;
    private int count;
    private boolean showMore;
    private InnerListExitAd shown;

    /**
     * A missing key makes get() throw, which is caught here and turns into null.
     */
    public static InnerListExitAd findInstance(String instanceKey) {
        try {
            return instances.get(instanceKey).get();
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("InnerListExitAd newInstance: " + t.getMessage());
        }
        return null;
    }

    public InnerListExitAd(Context context) {
        contextRef = new WeakReference<>(context);
        instanceKey = UUID.randomUUID().toString();
        if (instances == null)
            instances = new HashMap<>();
        // Entries of collected ads are dropped so the map does not grow with every ad made.
        Iterator<WeakReference<InnerListExitAd>> refs = instances.values().iterator();
        while (refs.hasNext())
            if (refs.next().get() == null) refs.remove();
        instances.put(instanceKey, new WeakReference<>(this));
    }

    /**
     * Weighted pick: with weights 2 and 3, total 5, a draw of 0..1 takes the first ad and 2..4 the
     * second, so an ad of weight 0 is never drawn while another has weight.
     */
    private AdSlot2 pickRandomAd() {
        if (adPool == null || adPool.isEmpty()) return null;
        try {
            int totalWeight = 0;
            for (AdSlot2 slot2 : adPool)
                totalWeight += slot2.weight;
            int randomNumber = 0;
            // nextInt needs a positive bound; with all weights zero nothing is drawn.
            if (totalWeight > 0)
                randomNumber = new Random().nextInt(totalWeight);
            int sum = 0;
            for (AdSlot2 slot2 : adPool) {
                sum += slot2.weight;
                if (randomNumber < sum)
                    return slot2;
            }
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("InnerListExitAd getRandomAdInfo: " + t.getMessage());
        }
        // Reached when every weight is zero or the weighted pass threw: the first pooled ad.
        return adPool.get(0);
    }

    /**
     * Picks up to count distinct ads from the configured pool, then drops any whose icon file
     * cannot be decoded. The LoadManager's threads and show() both load: one load at a time, and
     * each into new lists, so a screen keeps the lists it took.
     */
    public synchronized void load() {
        loaded = false;
        ArrayList<AdSlot2> slots = SettingsManager.getInstance().getInnerAds();
        // An empty config returns without any callback, and loaded stays false.
        if (slots == null || slots.isEmpty()) return;
        try {
            adPool.clear();
            adPool.addAll(slots);

            ArrayList<AdSlot2> selected = new ArrayList<>();
            Map<String, Bitmap> icons = new HashMap<>();
            Logger.debug("退出列表广告，配置的列表数量：" + count);
            for (int i = 0; i < count; i++) {
                AdSlot2 slot2 = pickRandomAd();
                Logger.debug("退出列表广告，随机到的广告信息：" + slot2 + "，加入list");
                if (slot2 != null) {
                    // Removing each pick stops the same ad appearing twice; once the pool runs
                    // out, picks are null and skipped.
                    adPool.remove(slot2);
                    selected.add(slot2);
                }
            }

            if (!selected.isEmpty()) {
                Iterator<AdSlot2> iterator = selected.iterator();
                while (iterator.hasNext()) {
                    AdSlot2 slot2 = iterator.next();
                    Logger.debug("InnerListExitAd adId: " + slot2.id + " iconUrl: " + slot2.icon);
                    File iconFile = ResourcePaths.getResFile(slot2.icon);
                    Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                    if (bitmap != null) {
                        icons.put(slot2.id, bitmap);
                    } else {
                        iterator.remove();
                    }
                }
            }

            selectedAds = selected;
            bitmaps = icons;
            // Ready only when at least one ad survived; otherwise onError reports code 0.
            if (!selectedAds.isEmpty()) {
                loaded = true;
                if (listener != null) listener.onLoaded();
            } else {
                if (listener != null)
                    listener.onError(0);
            }
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("InnerListExitAd load: " + t.getMessage());
            if (listener != null)
                listener.onError(0);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity. The
     * screen reads a copy of the loaded set, kept until the next show, as the preload below picks
     * anew before the screen starts.
     */
    public void show(String requestId) {
        try {
            shown = new InnerListExitAd(contextRef.get());
            shown.selectedAds = selectedAds;
            shown.bitmaps = bitmaps;
            shown.listener = listener;
            Intent intent = new Intent(contextRef.get(), UPInnerListExitAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("name", shown.instanceKey);
            intent.putExtra("showMore", showMore);
            intent.putExtra("affJson", affJson);
            intent.putExtra("placement", placement);
            intent.putExtra("requestId", requestId);
            contextRef.get().startActivity(intent);
        } catch (Throwable t) {
            Logger.error(t.getMessage());
            TrackingHelper.build().error("InnerListExitAd show: " + t.getMessage());
        }
        // 预加载下一个广告
        load();
    }

    public boolean isReady() {
        return loaded;
    }

    // 以下是Getters和Setters

    public InnerExitCallback getListener() {
        return listener;
    }

    public void setListener(InnerExitCallback listener) {
        this.listener = listener;
    }

    public void setAffJson(String affJson) {
        this.affJson = affJson;
    }

    public ArrayList<AdSlot2> getSelectedAds() {
        return selectedAds;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public Map<String, Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
