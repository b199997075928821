package com.aldeza.util;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient of the app: API requests, file transfers and images share its connections.
 */
public class OkHttpHelper {
    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }
}
