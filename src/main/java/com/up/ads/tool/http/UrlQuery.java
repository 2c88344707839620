package com.up.ads.tool.http;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A URL query "k=v&k2=v2", each key and value URL-encoded as UTF-8; a null value is empty.
 */
public class UrlQuery {

    /**
     * Entries keep their insertion order. A repeated key keeps its first position with the last
     * value.
     */
    private final Map<Object, Object> params = new LinkedHashMap<>();

    public UrlQuery addParams(Map<String, ?> map) {
        if (map != null) {
            params.putAll(map);
        }
        return this;
    }

    /**
     * The url with the query appended after "?", or "&" when the url has a query already.
     */
    public String appendToUrl(String url) {
        String query = toString();
        // A null url stays null. An empty query returns the url unchanged.
        if (url == null || query.isEmpty()) {
            return url;
        }
        if (url.indexOf('?') < 0) {
            return url + "?" + query;
        }
        // For example, "p?a=1" with "b=2" gives "p?a=1&b=2", while "p?" gives "p?b=2".
        return url.endsWith("?") || url.endsWith("&") ? url + query : url + "&" + query;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(Object value) {
        try {
            // URLEncoder uses form encoding, so a space becomes "+".
            return value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
