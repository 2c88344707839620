package com.up.ads.analysis.util;

import com.up.ads.request.ServerHttp;

import org.json.JSONObject;

import java.io.IOException;

public class HttpUtils {

    /**
     * POSTs the JSON to the path on the SDK's server and gives the answer's text, or null when the
     * server is not set, cannot be reached or does not answer 200.
     */
    public static String post(String path, JSONObject body) {
        try {
            // Only IOException is caught here. Other exceptions reach the callers, whose own catch
            // treats them as a failure.
            return ServerHttp.post(path, null, body.toString());
        } catch (IOException e) {
            Logger.log(path + " failed: " + e.getMessage());
            return null;
        }
    }
}
