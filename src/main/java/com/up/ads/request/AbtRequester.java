package com.up.ads.request;

import android.content.Context;

import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.SpHelper;
import com.up.ads.tool.TrackingHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The A/B test config: fetched from the server for a game account and kept in the preferences,
 * where each placement's config is read back from.
 */
public class AbtRequester {

    // The last config fetched, {"<placementId>": {...}, ...}.
    private static final String KEY_ABT_CONFIG = "key_abt_config";

    // Sent with the request. The kept config is one for all types; UPAdsSdk fetches and reads
    // under "forcp".
    private final String type;

    private AbtRequester(String type) {
        this.type = type;
    }

    public static AbtRequester forType(String type) {
        return new AbtRequester(type);
    }

    /**
     * Fetches the config for the account on a work thread and keeps it in place of the last one.
     * A failed fetch keeps the last one.
     */
    public void requestConfig(Context context, final String accountId, final boolean isTest, final int level,
                              final String session, final String activityName, final int activityId,
                              final String[] tags) {
        // The application context is used so that the queued task holds no activity.
        final Context appContext = context.getApplicationContext();
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // The common params go in first, and the fields set below override any keys
                    // with the same name.
                    JSONObject body = new JSONObject(TrackingHelper.CONFIG_MAP);
                    body.put("__type", type);
                    body.put("__account_id", accountId);
                    body.put("__is_test", isTest);
                    body.put("__level", level);
                    body.put("__session", session);
                    body.put("__activity_name", activityName);
                    body.put("__activity_id", activityId);
                    JSONArray tagArray = new JSONArray();
                    // Null tags send an empty array rather than leaving the key out.
                    if (tags != null) {
                        for (String tag : tags) {
                            tagArray.put(tag);
                        }
                    }
                    body.put("__tags", tagArray);
                    // POST /abt {<common params>, "__account_id", ...} answers
                    // {"<placementId>": {<config>}, ...}
                    String answer = ServerHttp.post("/abt", null, body.toString());
                    // The answer is parsed before it is kept, so one that isn't a JSON object
                    // throws and the last config stays.
                    SpHelper.putString(appContext, KEY_ABT_CONFIG, new JSONObject(answer).toString());
                    Logger.info("AbtRequester config kept for " + type);
                } catch (Exception e) {
                    Logger.warn("AbtRequester requestConfig failed: " + e);
                }
            }
        });
    }

    /**
     * The placement's config from the last config fetched, or null.
     */
    public JSONObject requestConfig(Context context, String placementId) {
        String kept = SpHelper.getString(context, KEY_ABT_CONFIG);
        // Before any config has been fetched, this returns null.
        if (kept == null) {
            return null;
        }
        try {
            // optJSONObject gives null for a missing placement or for a value that isn't an
            // object.
            return new JSONObject(kept).optJSONObject(placementId);
        } catch (Exception e) {
            // A kept value that can't be parsed reads as no config.
            return null;
        }
    }
}
