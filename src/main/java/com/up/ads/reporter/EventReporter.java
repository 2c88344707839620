package com.up.ads.reporter;

import com.up.ads.request.ServerHttp;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;

import org.json.JSONObject;

/**
 * The SDK's online debug report: events sent to the server while the online config's
 * "online_debug_report" turns it on. Nothing is sent while it is off.
 */
public class EventReporter {

    /**
     * Volatile so that a change made while parsing the config is seen at once by threads that
     * report.
     */
    private static volatile boolean sEnabled;

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void report(String event, String placement, String affName, String msg) {
        report(event, placement, affName, msg, null);
    }

    /**
     * Sends the event with the common params and those given; null ones are left out.
     */
    static void report(String event, String placement, String affName, String msg, String requestId) {
        // Checked before anything is built, so a disabled report costs no JSON or network work.
        if (!sEnabled) {
            return;
        }
        try {
            // Starts from a copy of the common params, and the fields of each event override keys
            // with the same name.
            JSONObject params = new JSONObject(TrackingHelper.CONFIG_MAP);
            params.put("__placement", placement);
            params.put("__aff", affName);
            params.put("__msg", msg);
            params.put("__req_id", requestId);
            JSONObject body = new JSONObject();
            body.put("event", event);
            body.put("params", params);
            // POST /report {"event":"<event>","params":{...}}; the answer isn't read
            ServerHttp.postInBackground("/report", body);
        } catch (Exception e) {
            // Failures are logged and dropped, so report never passes an Exception to its caller.
            Logger.warn("EventReporter report " + event + ": " + e);
        }
    }
}
