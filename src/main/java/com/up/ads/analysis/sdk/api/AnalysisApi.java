package com.up.ads.analysis.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.analysis.controller.AnalysisController;
import com.up.ads.analysis.controller.ControllerState;
import com.up.ads.analysis.event.EventRecord;
import com.up.ads.analysis.privacy.manager.PrivacyInfoManager;
import com.up.ads.analysis.util.SystemUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * The analytics SDK's calls, over AnalysisController.
 */
public class AnalysisApi {

    /**
     * The controller starts once; a later init only fills in the product and channel ids still
     * missing (the SDK's base init starts it without them), so the first ids given are kept.
     */
    public static void init(Context ctx, String productId, String channelId, boolean enableDebug) {
        if (enableDebug) enableDebugMode(true);
        AnalysisController controller = AnalysisController.getInstance();
        controller.init(ctx, productId, channelId, false, null);
        ControllerState state = controller.getConfig();
        // Only an empty id is filled in, so an id given first is never replaced here.
        if (TextUtils.isEmpty(state.appKey)) state.appKey = productId;
        if (TextUtils.isEmpty(state.channel)) state.channel = channelId;
    }

    public static void log(String event, String tag) {
        record(event, tag);
    }

    public static void logWithParams(String event, Map<String, String> params) {
        // The parameters are stored as JSON text, e.g. {"a":"1"}. A null map is stored as "", the
        // same value count() records.
        record(event, params == null ? "" : new JSONObject(params).toString());
    }

    public static void count(String event) {
        record(event, "");
    }

    /**
     * Keys that are invalid or switched off by the server's config are not recorded.
     */
    private static void record(String key, String value) {
        AnalysisController controller = AnalysisController.getInstance();
        // Checked before the record is made, so a switched-off key costs no database write.
        if (!controller.isKeyOpen(key)) return;
        EventRecord record = new EventRecord();
        record.key = key;
        // null becomes "", the value count() records.
        record.value = value == null ? "" : value;
        controller.insertEvent(record);
    }

    public static void enableDebugMode(boolean enable) {
        // This also makes the scheduler log each upload's size and result.
        SdkConfig.debugMode = enable;
    }

    public static void disablePrivacyInfo() {
        AnalysisController.getInstance().disableAccessPrivacyInfo();
    }

    public static void setCustomerId(String customerId) {
        AnalysisController.getInstance().setCustomerId(customerId);
    }

    public static String getCustomerId() {
        return AnalysisController.getInstance().getCustomerId();
    }

    public static String getUserId() {
        return AnalysisController.getInstance().getConfig().userId;
    }

    public static String getProductId(Context ctx) {
        return AnalysisController.getInstance().getConfig().appKey;
    }

    /**
     * The id of this install (see getDeviceId), readable before init.
     */
    public static String getOpenId(Context ctx) {
        // Reads, and on first use creates, the id without the controller. It sets up
        // PreferenceStore itself when needed.
        return SystemUtils.getDeviceId(ctx);
    }

    public static String getDeviceId() {
        return AnalysisController.getInstance().getConfig().deviceId;
    }

    public static String getAid(Context ctx) {
        PrivacyInfoManager manager = PrivacyInfoManager.getInstance();
        // Lets the Android ID be read before the controller's init. It is still "" once privacy
        // access is disabled.
        if (!manager.isInitialized()) manager.init(ctx);
        return manager.getAndroidId();
    }
}
