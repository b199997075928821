/*
 * Holds one static Gson for turning JSON text into objects, by class or by a generic Type such as
 * a parameterized list, and objects back into JSON.
 */
package com.aldeza.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson. Malformed JSON throws Gson's JsonSyntaxException.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
