/*
 * Implements api interfaces at runtime. create wraps the interface in a dynamic Proxy, and
 * newDataGet turns each call into a fresh HttpDataGet holding the method's URL, POST flag,
 * parameters, JSON body and reply type. The global params are copied from the Build once, at
 * build(), and substituted into the {key} placeholders of every URL.
 */
package com.aldeza.obs.retrofit.helper;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.anno.Get;
import com.aldeza.obs.retrofit.anno.JsonBody;
import com.aldeza.obs.retrofit.anno.Param;
import com.aldeza.obs.retrofit.anno.Post;
import com.aldeza.obs.retrofit.itf.Construction;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements api interfaces by a Proxy: each method annotated @Get or @Post returns a new
 * HttpDataGet of its request, typed by the method's HttpDataGet&lt;T&gt; return type.
 */
public class ConstructionImpl implements Construction {
    /**
     * Fixed after construction, because build() hands over its own copy. Later addGlobalParams
     * calls on the Build don't change an instance that is already built.
     */
    private final Map<String, String> mGlobalParams;

    private ConstructionImpl(Map<String, String> globalParams) {
        mGlobalParams = globalParams;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Object methods such as toString, equals and hashCode run on the handler itself
                // instead of being treated as requests.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return newDataGet(method, args);
            }
        });
    }

    /**
     * A null argument sends no parameter.
     */
    private HttpDataGet<Object> newDataGet(Method method, Object[] args) {
        Get get = method.getAnnotation(Get.class);
        Post post = method.getAnnotation(Post.class);
        if (get == null && post == null) {
            throw new IllegalArgumentException(method + " has no @Get or @Post");
        }
        // @Post wins when a method carries both annotations.
        String url = fillGlobalParams(post != null ? post.value() : get.value());
        Map<String, String> params = new LinkedHashMap<>();
        Object jsonBody = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                // A null argument is skipped. Any other value becomes a string through
                // String.valueOf, so an Integer 3 is sent as "3". The LinkedHashMap keeps
                // declaration order, and a repeated key keeps its first position with the last
                // value.
                if (a instanceof Param && args[i] != null) {
                    params.put(((Param) a).value(), String.valueOf(args[i]));
                } else if (a instanceof JsonBody) {
                    // With several @JsonBody parameters, the last one is kept.
                    jsonBody = args[i];
                }
            }
        }
        // Takes T from a return type such as HttpDataGet<User>. A return type without type
        // arguments fails this cast with ClassCastException.
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        return new HttpDataGet<>(type, post != null, url, params, jsonBody);
    }

    /**
     * Replaces each {key} of the URL with the global param of that key.
     */
    private String fillGlobalParams(String url) {
        for (Map.Entry<String, String> e : mGlobalParams.entrySet()) {
            // Null values are skipped and leave their {key} as written, as does a placeholder with
            // no global param. For example, "/user/{uid}" with uid = "42" becomes "/user/42".
            if (e.getValue() != null) {
                url = url.replace("{" + e.getKey() + "}", e.getValue());
            }
        }
        return url;
    }

    public static class Build {
        private final Map<String, String> mGlobalParams = new HashMap<>();

        public Build addGlobalParams(String key, String value) {
            mGlobalParams.put(key, value);
            return this;
        }

        public Construction build() {
            return new ConstructionImpl(new HashMap<>(mGlobalParams));
        }
    }
}
