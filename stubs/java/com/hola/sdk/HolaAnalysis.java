// Stand-in for the Hola analytics SDK's HolaAnalysis, keeping its ids and events in memory instead of sending them.
package com.hola.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HolaAnalysis {
    private static final String TAG = "HolaAnalysis";

    /** Every event given, oldest first, as {event, tag or parameter map or null (count)}. */
    public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    private static String productId;
    private static String customerId;
    private static String userId;
    private static String openId;
    private static String aid;
    private static String did;
    private static boolean privacyAccessDisabled;
    private static boolean debug;

    public static synchronized void init(Context ctx, String productId, String customerId) {
        HolaAnalysis.productId = productId;
        HolaAnalysis.customerId = customerId;
        if (debug) Log.d(TAG, "init productId=" + productId + " customerId=" + customerId);
    }

    public static synchronized void setCustomerId(String customerId) {
        HolaAnalysis.customerId = customerId;
    }

    public static synchronized String getCustomerId() {
        return customerId;
    }

    public static synchronized String getProductId() {
        return productId;
    }

    public static synchronized String getUserId() {
        if (userId == null) userId = newId();
        return userId;
    }

    public static synchronized String getOpenId(Context ctx) {
        if (openId == null) openId = newId();
        return openId;
    }

    /** Device ids are not handed out once access to privacy information is disabled. */
    public static synchronized String getAid(Context ctx) {
        if (privacyAccessDisabled) return "";
        if (aid == null) aid = newId();
        return aid;
    }

    public static synchronized String getDid(Context ctx) {
        if (privacyAccessDisabled) return "";
        if (did == null) did = newId();
        return did;
    }

    public static synchronized void disableAccessPrivacyInformation() {
        privacyAccessDisabled = true;
    }

    // The misspelt name is the one the callers use.
    public static synchronized void enalbeDebugMode(boolean enable) {
        debug = enable;
    }

    public static void log(String event, String tag) {
        keep(event, tag);
    }

    public static void log(String event, Map<String, String> params) {
        keep(event, params == null ? null : new HashMap<String, String>(params));
    }

    public static void count(String event) {
        keep(event, null);
    }

    private static void keep(String event, Object detail) {
        events.add(new Object[] {event, detail});
        if (debug) Log.d(TAG, "event " + event + " " + detail);
    }

    // Hex only: callers join ids with "_" and split on it again.
    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
