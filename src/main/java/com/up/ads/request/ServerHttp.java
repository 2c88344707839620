package com.up.ads.request;

import android.text.TextUtils;

import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.http.UrlQuery;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * GET and POST to the SDK's server, whose address is the system property up.ads.server, read at
 * each request. There is no default: without it a request fails like an unreachable server.
 */
public final class ServerHttp {

    private static final String SERVER_PROPERTY = "up.ads.server";
    /**
     * This timeout applies to the connect and again to each read, so a slow server can take longer
     * than 15 s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private ServerHttp() {
    }

    /**
     * POSTs the JSON to the path on a work thread; the answer is not needed, a failure is logged.
     */
    public static void postInBackground(final String path, final JSONObject body) {
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // body must not be null, because only IOException is caught here.
                    post(path, null, body.toString());
                } catch (IOException e) {
                    Logger.debug("ServerHttp " + path + " not sent: " + e.getMessage());
                }
            }
        });
    }

    static String get(String path, Map<String, String> query) throws IOException {
        return request("GET", url(path, query), null);
    }

    public static String post(String path, Map<String, String> query, String body) throws IOException {
        return request("POST", url(path, query), body);
    }

    private static String url(String path, Map<String, String> query) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            throw new IOException(SERVER_PROPERTY + " is not set");
        }
        // For example, server "S", path "/p" and query {a: "1"} give "S/p?a=1". A null or empty
        // query leaves "S/p" unchanged.
        return new UrlQuery().addParams(query).appendToUrl(server + path);
    }

    /**
     * The answer's text; IOException when the server cannot be reached or answers other than 200.
     */
    static String request(String method, String url, String body) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            // Only a non-null body opens the output stream, so a GET passes null.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any other code fails, 201 and 204 included, and the error body is never read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + url + " answered " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end. With a 4096-byte buffer it does not return 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            // The answer is decoded as UTF-8 whatever charset the server declares.
            return answer.toString("UTF-8");
        } finally {
            // This runs after a success and after any exception, including the non-200 throw.
            if (connection != null) connection.disconnect();
        }
    }
}
