/*
 * Sends the playable module's request, fill and failure events to the analytics facade. Each event
 * carries the slot key, the ad type and the cp ap id. A fill also carries the resource and the
 * package, and a failure carries its message.
 */
package com.beldedor.playablead.business.report;

import android.content.Context;

import com.beldedor.playablead.scene.models.PlayableAdModel;
import com.up.ads.tool.analytics.AnalysisFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * The playable module's request, fill and failure events, through the analytics.
 */
public class AdTracker {

    public static void trackRequest(Context ctx, String affkey, int adType, String cpApId) {
        AnalysisFacade.logWithParams("_PLAYABLE_REQUEST", params(affkey, adType, cpApId));
    }

    public static void trackFill(Context ctx, PlayableAdModel model, String cpApId) {
        // The slot and type are read from the model, where MetaDataModel.bind put them.
        Map<String, String> params = params(model.affkey, model.adType, cpApId);
        put(params, "__res_id", model.resourceId);
        put(params, "__pkg_name", model.packageName);
        AnalysisFacade.logWithParams("_PLAYABLE_FILL", params);
    }

    public static void trackFailure(Context ctx, PlayableAdModel model, String msg, String cpApId) {
        Map<String, String> params = params(model.affkey, model.adType, cpApId);
        put(params, "__msg", msg);
        AnalysisFacade.logWithParams("_PLAYABLE_FAIL", params);
    }

    /**
     * The ad type is always present, as its decimal text; for example 2 becomes "2".
     */
    private static Map<String, String> params(String affkey, int adType, String cpApId) {
        Map<String, String> params = new HashMap<>();
        put(params, "__app_key", affkey);
        put(params, "__ad_type", String.valueOf(adType));
        put(params, "__cp_ap_id", cpApId);
        return params;
    }

    /**
     * A null value leaves the key out instead of sending it as null.
     */
    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
