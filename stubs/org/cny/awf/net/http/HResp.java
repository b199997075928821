package org.cny.awf.net.http;

import java.util.Map;
import java.util.TreeMap;

/**
 * REPLACEMENT for the maker's awf HTTP library (not served by any registry), written from its callers: the reply
 * of one request (its URL, status and headers), or of its cached copy.
 */
public class HResp {
    public final String url;
    public final int statusCode;
    public final boolean fromCache;
    /** Header names are matched in any case, as HTTP has them. */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public HResp(String url, int statusCode, boolean fromCache) {
        this.url = url;
        this.statusCode = statusCode;
        this.fromCache = fromCache;
    }

    /** The URL that was asked for. */
    public String getU() {
        return url;
    }

    /** The reply headers, one value each (the first one). */
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return "HResp[" + statusCode + (fromCache ? ", cache" : "") + "] " + url;
    }
}
