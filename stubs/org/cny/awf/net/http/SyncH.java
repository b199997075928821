package org.cny.awf.net.http;

import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * REPLACEMENT for the maker's awf HTTP library, written from its callers: a GET that runs on the calling thread
 * (never the UI thread) and calls the callback there, uncached.
 */
public final class SyncH {
    private SyncH() {
    }

    public static void doGet(String url, HCallback.HDataCallback cb) throws Exception {
        doGet(url, null, cb);
    }

    public static void doGet(String url, List<BasicNameValuePair> args, HCallback.HDataCallback cb) throws Exception {
        String full = H.join(url, args);
        CBase c = new CBase("GET", full, args, null);
        String body;
        HResp res;
        try {
            res = new HResp(full, 200, false);
            body = get(full, res);
        } catch (IOException e) {
            cb.onError(c, null, e);
            return;
        }
        cb.onSuccess(c, res, body);
    }

    /** The text of url; res (may be null) gets the reply's headers. */
    public static String get(String url, HResp res) throws IOException {
        try (Response r = H.client().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code() + " " + url);
            }
            if (res != null) {
                for (String name : r.headers().names()) {
                    res.getHeaders().put(name, r.header(name));
                }
            }
            return new String(r.body().bytes(), StandardCharsets.UTF_8);
        }
    }
}
