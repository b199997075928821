package com.dy.sdk.utils;

import com.google.gson.Gson;

/**
 * JSON through one shared Gson (the conversions of com.aldeza's GsonUtil).
 */
public class GsonUtil extends com.aldeza.util.GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
