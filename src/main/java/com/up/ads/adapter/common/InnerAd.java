package com.up.ads.adapter.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.request.AdRequestSender;
import com.up.ads.resource.ResourcePaths;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One inner (own) ad ready to show: the ad picked from the settings' inner ads, with its big image
 * for the current orientation and its button image, both read from the resource cache.
 */
public class InnerAd {
    public final AdSlot2 slot;
    public final Bitmap image;
    public final Bitmap button;

    private InnerAd(AdSlot2 slot, Bitmap image, Bitmap button) {
        this.slot = slot;
        this.image = image;
        this.button = button;
    }

    /**
     * Picks an ad by weight; an ad whose image isn't in the cache is dropped and the pick is made
     * again. Null when no configured ad has an image.
     */
    public static InnerAd load(Context context) {
        ArrayList<AdSlot2> slots = SettingsManager.getInstance().getInnerAds();
        // Null when the settings have no list; an empty list also ends in null below.
        if (slots == null) return null;
        // A copy, so dropping ads that have no image leaves the settings' list unchanged.
        List<AdSlot2> pool = new ArrayList<>(slots);
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        while (!pool.isEmpty()) {
            AdSlot2 slot = pick(pool);
            Bitmap image = decode(landscape ? slot.imgH : slot.imgV);
            // The image for the other orientation is the fallback.
            if (image == null) image = decode(landscape ? slot.imgV : slot.imgH);
            if (image != null) {
                Logger.debug("互推广告，随机到的广告信息：" + slot);
                // The button image may be null; the screens then hide the button.
                return new InnerAd(slot, image, decode(slot.button));
            }
            Logger.debug("互推广告，图片不存在：" + slot);
            // Each pass removes one ad, so the loop runs at most once per ad.
            pool.remove(slot);
        }
        return null;
    }

    /**
     * With weights 2 and 3 the first ad is picked 2 times in 5; when every weight is 0 each ad is
     * as likely.
     */
    private static AdSlot2 pick(List<AdSlot2> pool) {
        int totalWeight = 0;
        for (AdSlot2 slot : pool) totalWeight += Math.max(slot.weight, 0);
        Random random = new Random();
        if (totalWeight <= 0) return pool.get(random.nextInt(pool.size()));
        // number is in [0, totalWeight). With weights 2 and 3, the values 0–1 pick the first ad
        // and 2–4 pick the second.
        int number = random.nextInt(totalWeight);
        for (AdSlot2 slot : pool) {
            number -= Math.max(slot.weight, 0);
            if (number < 0) return slot;
        }
        // The loop returns once number has been taken below zero; Java still requires a return
        // here.
        return pool.get(pool.size() - 1);
    }

    /**
     * Null for an empty url, and null when the cached file is missing or can't be decoded.
     */
    private static Bitmap decode(String url) {
        if (TextUtils.isEmpty(url)) return null;
        return BitmapFactory.decodeFile(ResourcePaths.getCacheFile(url).getAbsolutePath());
    }

    /**
     * Sends the click callback, opens the ad's market link and reports the click.
     */
    public void click(Context context, String affJson, String adId) {
        // Sent before the market link opens, and sent even if opening fails.
        if (!TextUtils.isEmpty(slot.clickCallback)) AdRequestSender.send(slot.clickCallback);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(slot.marketUrl));
            // NEW_TASK lets a context that is not an Activity start the view.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            Logger.error("互推广告，打开链接失败：" + slot.marketUrl);
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            // The aff JSON is URL-encoded into one parameter; a null one is left out.
            if (affJson != null) params.put("__aff_info", URLEncoder.encode(affJson, "UTF-8"));
            params.put("__ad_id", adId);
            params.put("__click_pkg", slot.packageName);
            TrackingHelper.build().setKey("_NEW_INNER_CLICK").addParams(params).log();
        } catch (Throwable ignore) {
        }
    }

    public void reportShow(String affJson, String adId, String requestId) {
        try {
            JSONObject offer = new JSONObject();
            offer.put("__show_pkg", slot.packageName);
            // One offer per show, so its order is 1.
            offer.put("__show_order", 1);
            HashMap<String, String> params = new HashMap<>();
            if (affJson != null) params.put("__aff_info", URLEncoder.encode(affJson, "UTF-8"));
            params.put("__ad_id", adId);
            params.put("__show_offer", new JSONArray().put(offer).toString());
            params.put("__req_id", requestId);
            TrackingHelper.build().setKey("_NEW_INNER_SHOW").addParams(params).log();
        } catch (Throwable ignore) {
        }
    }
}
