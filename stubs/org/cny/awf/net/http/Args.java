package org.cny.awf.net.http;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * REPLACEMENT for the maker's awf HTTP library, written from its callers: request arguments built as a chain,
 * {@code Args.A("k", "v").A("k2", "v2")}.
 */
public class Args {
    public static V A(String key, String value) {
        return new V().A(key, value);
    }

    public static V A(String key, long value) {
        return A(key, String.valueOf(value));
    }

    /** The arguments, in order. */
    public static class V extends ArrayList<BasicNameValuePair> {
        public V A(String key, String value) {
            add(new BasicNameValuePair(key, value));
            return this;
        }
    }
}
