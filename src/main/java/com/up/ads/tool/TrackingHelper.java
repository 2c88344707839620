package com.up.ads.tool;

import android.os.Build;
import android.text.TextUtils;

import com.up.ads.request.ServerHttp;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracking events: TrackingHelper.build().setKey(key).addParams(params).log() POSTs the key with
 * the common params (CONFIG_MAP), those of the extra map when withExtraConfigMap() was called, and
 * the event's own params, to the server on a work thread.
 */
public class TrackingHelper {

    // The params that go with every event (device, SDK and app); also sent with the requests.
    public static final Map<String, String> CONFIG_MAP = new ConcurrentHashMap<>();

    // Params only some events take (environment, config version, location).
    private static final Map<String, String> EXTRA_CONFIG_MAP = new ConcurrentHashMap<>();

    // The personal fields, left out of both maps once the user has defined the privacy settings.
    private static final Set<String> PRIVACY_KEYS = new HashSet<>(Arrays.asList("__gaid", "__location"));

    /**
     * Once set, this stays true for the life of the process.
     */
    private static volatile boolean sPrivacyDefined;

    private final Map<String, String> params = new HashMap<>();
    private String key;

    private TrackingHelper() {
    }

    public static void initConfigMap() {
        addToConfigMap("__os", "android");
        addToConfigMap("__os_ver", Build.VERSION.RELEASE);
        addToConfigMap("__model", Build.MODEL);
        addToConfigMap("__brand", Build.BRAND);
        addToConfigMap("__lang", Locale.getDefault().getLanguage());
        addToConfigMap("__country", Locale.getDefault().getCountry());
    }

    public static void initExtraConfigMap() {
        // This is the zone ID, e.g. "Asia/Tokyo".
        addToExtraConfigMap("__tz", TimeZone.getDefault().getID());
    }

    public static void addToConfigMap(String key, String value) {
        put(CONFIG_MAP, key, value);
    }

    public static void addToExtraConfigMap(String key, String value) {
        put(EXTRA_CONFIG_MAP, key, value);
    }

    /**
     * The user has defined the privacy settings: the personal fields leave both maps and are not
     * taken again.
     */
    public static void removePrivacyInfoConfigDefined() {
        // The flag is set before the removal, so a put racing with it cannot store a personal
        // field back afterwards.
        sPrivacyDefined = true;
        CONFIG_MAP.keySet().removeAll(PRIVACY_KEYS);
        EXTRA_CONFIG_MAP.keySet().removeAll(PRIVACY_KEYS);
    }

    // A null value removes the key (the maps take no nulls).
    private static void put(Map<String, String> map, String key, String value) {
        // A null key is dropped, because ConcurrentHashMap takes no null keys or values.
        if (key == null || (sPrivacyDefined && PRIVACY_KEYS.contains(key))) {
            return;
        }
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public static TrackingHelper build() {
        TrackingHelper helper = new TrackingHelper();
        // This copies the maps at build time, so later changes to them do not reach this event.
        helper.params.putAll(CONFIG_MAP);
        return helper;
    }

    public TrackingHelper withExtraConfigMap() {
        // Later putAll calls overwrite keys that are already set. Called after addParams, the
        // extra map wins over the event's own params.
        params.putAll(EXTRA_CONFIG_MAP);
        return this;
    }

    public TrackingHelper setKey(String key) {
        this.key = key;
        return this;
    }

    public TrackingHelper addParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    /**
     * Sends the event; an event without a key is dropped.
     */
    public void log() {
        // An empty key is dropped as well.
        if (TextUtils.isEmpty(key)) {
            Logger.debug("TrackingHelper event without key dropped");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("key", key);
            body.put("params", new JSONObject(params));
            // POST /track {"key":"<key>","params":{...}}; the answer isn't read
            ServerHttp.postInBackground("/track", body);
        } catch (Exception e) {
            // A failure to build the body is only logged. The event is lost.
            Logger.warn("TrackingHelper log " + key + ": " + e);
        }
    }

    /**
     * Sends an error of the SDK as the event "_NEW_SDK_ERROR" with the message in "__msg".
     */
    public void error(String msg) {
        setKey("_NEW_SDK_ERROR");
        // This overwrites any "__msg" already set. A null message is sent as "null".
        params.put("__msg", String.valueOf(msg));
        log();
    }
}
