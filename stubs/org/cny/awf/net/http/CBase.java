package org.cny.awf.net.http;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * REPLACEMENT for the maker's awf HTTP library, written from its callers: one request (method, URL with its
 * arguments) and its copy in the per-URL cache.
 */
public class CBase {
    public final String method;
    public final String url;
    public final List<BasicNameValuePair> args;
    /** The cache file of this request, or null when the request is not cached (POST, or {@code _hc_=NO}). */
    public final File cache;

    public CBase(String method, String url, List<BasicNameValuePair> args, File cache) {
        this.method = method;
        this.url = url;
        this.args = args;
        this.cache = cache;
    }

    /** The cached reply text of this request, or null when there is none. */
    public String readCahce(HResp res) {
        if (cache == null || !cache.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
