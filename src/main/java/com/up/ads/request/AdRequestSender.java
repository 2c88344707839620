package com.up.ads.request;

import android.content.Context;
import android.text.TextUtils;

import com.sm.up.decode.UpDecode;
import com.up.ads.request.callback.Callback;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;
import com.up.channel.ChannelConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The SDK's requests to its server. Each runs on a work thread and answers its callback there.
 */
public class AdRequestSender {

    // The config answer is kept as this file in the files dir; OnlineConfig reads it back at start.
    private static final String CONFIG_CACHE_FILE = "online_config";

    // The IP location of the domestic zone; every other country is the foreign zone.
    private static final String DOMESTIC_COUNTRY = "CN";

    /**
     * Answers true when the device's IP is in the foreign zone.
     */
    public static void requestIpLocation(Callback<Boolean> callback) {
        answer(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // equalsIgnoreCase makes "cn" count as domestic too. Any other code counts as
                // foreign, but a failed lookup goes to onFailed and gives no zone.
                return !DOMESTIC_COUNTRY.equalsIgnoreCase(requestCountry());
            }
        }, callback);
    }

    /**
     * The country code of the device's IP, from the server's IP location.
     */
    static String requestCountry() throws IOException, JSONException {
        // GET /ip answers {"country":"US"}
        String country = new JSONObject(ServerHttp.get("/ip", null)).getString("country");
        // getString throws when the key is missing, and an empty value is rejected here too, so
        // callers get onFailed rather than a wrong zone or EU answer.
        if (TextUtils.isEmpty(country)) {
            throw new JSONException("no country in the /ip answer");
        }
        return country;
    }

    /**
     * Answers the config (the "data" of the answer) and keeps the whole answer as the cache file.
     */
    public static void fetchConfig(Callback<String> callback) {
        answer(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Context context = RequestInitializer.getContext();
                // The cache file needs a context, so without one this fails before any network
                // request.
                if (context == null) {
                    throw new IllegalStateException("RequestInitializer.init has not run");
                }
                // GET /config?<common params>&__zone=foreign|domestic answers {"data":{<config>}}
                String answer = ServerHttp.get("/config", configQuery());
                // Read as OnlineConfig reads the cache file back.
                String data = new JSONObject(UpDecode.decodeTextForString(answer, null)).optString("data");
                // Throws when there is no data or it is no JSON object, so such an answer isn't kept.
                new JSONObject(data);
                saveConfigCache(context, answer);
                return data;
            }
        }, callback);
    }

    /**
     * Answers the version of the server's current config, to compare with the config's "ver".
     */
    public static void checkConfigVersion(Callback<String> callback) {
        answer(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // GET /config_version?<common params>&__zone=foreign|domestic answers {"ver":"12"}
                return new JSONObject(ServerHttp.get("/config_version", configQuery())).getString("ver");
            }
        }, callback);
    }

    /**
     * Asks the server to rank the request ids of the loaded ads; answers {"d":[<request id>, ...]},
     * best first.
     */
    public static void callAuction(Context context, final List<String> requestIds, Callback<String> callback) {
        answer(new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONObject body = new JSONObject();
                // The ranking request keeps the order of the request ids as given in the list.
                body.put("d", new JSONArray(requestIds));
                // POST /auction {"d":[<request id>, ...]} answers {"d":[<request id>, ...]}
                String answer = ServerHttp.post("/auction", null, body.toString());
                // Throws when the answer is no JSON object.
                new JSONObject(answer);
                // The raw answer string is passed on, not the parsed object, so the caller parses
                // it again.
                return answer;
            }
        }, callback);
    }

    /**
     * Sends a network's bid for the placement key; answers the auction's result, "win" when the bid
     * won.
     */
    public static void callAuction(Context context, final String bidJson, final String type, final String encodedKey,
                                   Callback<String> callback) {
        answer(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Map<String, String> query = new HashMap<>();
                // The type names the network whose bid this is.
                query.put("type", type);
                // The callers hand the key URL-encoded; the query encodes it again.
                query.put("key", URLDecoder.decode(encodedKey, "UTF-8"));
                // POST /auction_bid?type=<network>&key=<key> {"d":[{"req_id":..,"f":<price>}]}
                // answers {"result":"win"} or another result
                return new JSONObject(ServerHttp.post("/auction_bid", query, bidJson)).getString("result");
            }
        }, callback);
    }

    /**
     * Sends the placement's loaded ads with the bidder's price; answers the ad tokens as a JSON
     * array, best first.
     */
    public static void requestBidding(final String placement, final String adsJson, Callback<String> callback) {
        answer(new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONObject body = new JSONObject();
                body.put("placement", placement);
                // adsJson must be a JSON array string. Anything else throws and goes to onFailed.
                body.put("ads", new JSONArray(adsJson));
                // POST /bidding {"placement":"rewarded","ads":[{"__aff_info","is_ready","price","ad_token"}]}
                // answers {"d":[<ad token>, ...]}
                return new JSONObject(ServerHttp.post("/bidding", null, body.toString())).getJSONArray("d").toString();
            }
        }, callback);
    }

    /**
     * GETs a tracking url (an inner ad's click callback from the config) on a work thread.
     */
    public static void send(final String url) {
        // A null or empty url returns at once and queues no task.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerHttp.request("GET", url, null);
                } catch (Exception e) {
                    // Failures are only logged, and the url is not retried.
                    Logger.warn("AdRequestSender send " + url + " failed: " + e.getMessage());
                }
            }
        });
    }

    private static Map<String, String> configQuery() {
        // This is a copy, so adding __zone leaves the shared CONFIG_MAP unchanged.
        Map<String, String> query = new HashMap<>(TrackingHelper.CONFIG_MAP);
        // The zone is read on each request, so a change to isIpForeign applies from the next
        // fetch.
        query.put("__zone", ChannelConfig.isIpForeign ? "foreign" : "domestic");
        return query;
    }

    private static void saveConfigCache(Context context, String answer) throws IOException {
        File file = new File(context.getFilesDir(), CONFIG_CACHE_FILE);
        // The answer is written to a temp file and then renamed, so a reader never sees a
        // half-written cache.
        File temp = new File(context.getFilesDir(), CONFIG_CACHE_FILE + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            // The bytes are written explicitly as UTF-8, not in the platform default charset.
            out.write(answer.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // A failed rename throws, so fetchConfig answers onFailed rather than returning data that
        // wasn't kept.
        if (!temp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    /**
     * Runs the request on a work thread: its result goes to onSuccess, any failure to onFailed.
     */
    private static <T> void answer(final Callable<T> request, final Callback<T> callback) {
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = request.call();
                } catch (Exception e) {
                    Logger.warn("AdRequestSender request failed: " + e);
                    // With a null callback, a failure is still logged.
                    if (callback != null) callback.onFailed(e);
                    return;
                }
                // onSuccess runs outside the try, so an exception it throws never becomes an
                // onFailed call.
                if (callback != null) callback.onSuccess(result);
            }
        });
    }
}
