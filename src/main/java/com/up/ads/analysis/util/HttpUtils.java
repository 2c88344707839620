package com.up.ads.analysis.util;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * POSTs the JSON to the path on the server named by the system property up.ads.server and
     * gives the answer's text, or null when the server is not set, cannot be reached or does not
     * answer 200.
     */
    public static String post(String path, JSONObject body) {
        String server = System.getProperty("up.ads.server");
        if (TextUtils.isEmpty(server)) {
            Logger.log("up.ads.server is not set, " + path + " not sent");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.log(path + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            Logger.log(path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
