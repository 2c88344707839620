package com.beldedor.playablead.business;

import com.beldedor.playablead.scene.models.MetaDataModel;
import com.beldedor.playablead.scene.models.PlayableAdModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The playable server's answer:
 * {"app_key":..., "channel":..., "log_mode":0, "ads":[{"resource_id":..., "name":"game.zip",
 * "package_name":..., "download_url":..., "file_size":..., "expire_seconds":..., "extras":{...}}]}
 * and, once cached, "timestamp". No "ads" (or none) is no ad.
 */
public class MetaDataParser {

    // null when the text isn't such an answer
    public static MetaDataModel parse(String json) {
        try {
            // Any failure, including an entry in ads that is not an object, drops the whole
            // answer.
            JSONObject root = new JSONObject(json);
            MetaDataModel metaData = new MetaDataModel();
            // Missing fields read as empty text or zero rather than failing.
            metaData.appKey = root.optString("app_key");
            metaData.channel = root.optString("channel");
            metaData.logMode = root.optInt("log_mode");
            // Zero for an answer fresh from the server, which is not stamped until it is cached.
            metaData.timestamp = root.optLong("timestamp");
            JSONArray ads = root.optJSONArray("ads");
            for (int i = 0; ads != null && i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                PlayableAdModel model = new PlayableAdModel();
                model.resourceId = ad.optString("resource_id");
                model.name = ad.optString("name");
                model.packageName = ad.optString("package_name");
                model.downloadUrl = ad.optString("download_url");
                model.fileSize = ad.optString("file_size");
                model.expireSeconds = ad.optInt("expire_seconds");
                // Kept as the object's JSON text; when the field is absent it is an empty string.
                model.extras = ad.optString("extras");
                metaData.ads.add(model);
            }
            return metaData;
        } catch (Exception e) {
            return null;
        }
    }

    // The answer stamped with the time it is cached, which ages the cached config.
    public static String toCacheData(String json) {
        try {
            JSONObject root = new JSONObject(json);
            root.put("timestamp", System.currentTimeMillis());
            return root.toString();
        } catch (Exception e) {
            // Text that isn't a JSON object is cached as it came, and parse rejects it later.
            return json;
        }
    }
}
