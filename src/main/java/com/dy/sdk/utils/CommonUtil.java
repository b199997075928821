/*
 * Builds a GET URL by adding name=value pairs to a base URL, with each value URL-encoded.
 */
package com.dy.sdk.utils;

import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * URL helpers.
 */
public class CommonUtil {

    /** The url with the parameters as its query, values URL-encoded. */
    public static String getUrl(String url, List<BasicNameValuePair> params) {
        StringBuilder sb = new StringBuilder(url);
        // An existing query is extended: "a?x=1" gets '&'.
        char sep = url.contains("?") ? '&' : '?';
        for (BasicNameValuePair p : params) {
            try {
                // Names go in as given and null values become empty: [a="x y", b=null] on "h/p"
                // gives "h/p?a=x+y&b=".
                sb.append(sep).append(p.getName()).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
            sep = '&';
        }
        return sb.toString();
    }
}
