package com.aldeza.obs.data;

import com.aldeza.util.GsonUtil;
import com.aldeza.util.OkHttpHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request of an api interface, sent asynchronously over OkHttp on each execute().
 * <p>
 * T is the reply: a String gets the body text, a Map is read from the plain JSON, any other type
 * from the server's {"code":0,"msg":"","data":{..}} envelope, where a non-zero code goes to
 * onError(code, msg). A failed connection, an HTTP error or a body that can't be read gives
 * onError with code -1.
 */
public class HttpDataGet<T> extends DataGet<T> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The last good reply text of each request (URL and body), handed to onCache on the next run.
     */
    private static final Map<String, String> sCache = new ConcurrentHashMap<>();

    private final Type mType;
    private final boolean mPost;
    private final String mUrl;
    private final Object mJsonBody;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public HttpDataGet(Type type, boolean post, String url, Map<String, String> params, Object jsonBody) {
        mType = type;
        mPost = post;
        mUrl = url;
        mJsonBody = jsonBody;
        if (params != null) {
            mParams.putAll(params);
        }
    }

    /**
     * Replaces all parameters, those of the api method's arguments too, with a copy of params.
     */
    public synchronized void setParams(Map<String, String> params) {
        mParams.clear();
        if (params != null) {
            mParams.putAll(params);
        }
    }

    public synchronized void addParams(String key, String value) {
        mParams.put(key, value);
    }

    public synchronized void updateParams(String key, String value) {
        mParams.put(key, value);
    }

    @Override
    public void execute() {
        final Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            notifyBegin();
            notifyError(-1, e.getMessage());
            notifyComplete();
            return;
        }
        final String key = request.method() + " " + request.url() + " " + (mJsonBody == null ? formText(request.body()) : bodyText());
        notifyBegin();
        String cached = sCache.get(key);
        if (cached != null) {
            try {
                notifyCache(this.<T>parse(cached));
            } catch (RuntimeException e) {
                sCache.remove(key);
            }
        }
        OkHttpHelper.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(-1, "网络连接失败");
                notifyComplete();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        notifyError(-1, "服务器错误 " + response.code());
                    } else {
                        handleReply(body.string(), key);
                    }
                } catch (IOException e) {
                    notifyError(-1, "网络连接失败");
                }
                notifyComplete();
            }
        });
    }

    private void handleReply(String text, String key) {
        T value;
        try {
            if (mType != String.class && !isMapType()) {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    JsonObject obj = json.getAsJsonObject();
                    JsonElement code = obj.get("code");
                    if (code != null && code.isJsonPrimitive() && code.getAsInt() != 0) {
                        JsonElement msg = obj.get("msg");
                        notifyError(code.getAsInt(), msg != null && msg.isJsonPrimitive() ? msg.getAsString() : "");
                        return;
                    }
                }
            }
            value = parse(text);
        } catch (RuntimeException e) {
            notifyError(-1, "数据解析失败");
            return;
        }
        sCache.put(key, text);
        notifyNext(value);
    }

    @SuppressWarnings("unchecked")
    private <V> V parse(String text) {
        if (mType == String.class) {
            return (V) text;
        }
        return GsonUtil.fromJson(text, mType);
    }

    private boolean isMapType() {
        Type raw = mType instanceof ParameterizedType ? ((ParameterizedType) mType).getRawType() : mType;
        return raw instanceof Class && Map.class.isAssignableFrom((Class<?>) raw);
    }

    private String bodyText() {
        return mJsonBody instanceof String ? (String) mJsonBody : GsonUtil.toJson(mJsonBody);
    }

    private static String formText(RequestBody body) {
        if (!(body instanceof FormBody)) {
            return "";
        }
        FormBody form = (FormBody) body;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            sb.append(form.encodedName(i)).append('=').append(form.encodedValue(i)).append('&');
        }
        return sb.toString();
    }

    /**
     * Parameters go in the query of a GET and of a request with a JSON body, else in a form body.
     * OkHttp refuses a GET with a body, so a request with a JSON body is sent as a POST.
     */
    private synchronized Request buildRequest() {
        HttpUrl url = HttpUrl.parse(mUrl);
        if (url == null) {
            throw new IllegalArgumentException("bad url: " + mUrl);
        }
        RequestBody body = null;
        if (!mPost || mJsonBody != null) {
            HttpUrl.Builder builder = url.newBuilder();
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (e.getValue() != null) {
                    builder.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            url = builder.build();
            if (mJsonBody != null) {
                body = RequestBody.create(JSON, bodyText());
            }
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            body = form.build();
        }
        return new Request.Builder().url(url).method(body == null ? "GET" : "POST", body).build();
    }
}
