package org.cny.awf.net.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.dlm.Dlm;
import org.cny.awf.net.http.dlm.DlmCallback;
import org.cny.awf.pool.BitmapPool;
import org.cny.jwf.hook.Hooks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * REPLACEMENT for the maker's awf HTTP library (not served by any registry), written from its callers and handing
 * the HTTP work to OkHttp. Every request is asynchronous and its callback runs on the UI thread. A GET reply is kept
 * in a per-URL cache (under the cache folder of {@link #CTX}); a GET whose cached copy exists hands that copy to
 * {@link HCallback.HCacheCallback#onCache} first. The argument {@code _hc_=NO} turns the cache off for a request,
 * {@code _hc_=I} marks an image, whose callback gets the path of its cached file; neither is sent.
 */
public final class H {
    private static final String TAG = "H";
    /** The application context, set early by the program. */
    public static Context CTX;

    private static OkHttpClient client;
    private static Handler ui;
    private static final Dlm DLM = new Dlm();

    private H() {
    }

    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
        }
        return client;
    }

    /** Runs r on the UI thread. */
    public static synchronized void ui(Runnable r) {
        if (ui == null) {
            ui = new Handler(Looper.getMainLooper());
        }
        ui.post(r);
    }

    public static void doGet(String url, HCallback cb) {
        doGetNH(null, url, null, null, cb);
    }

    public static void doGet(Context ctx, String url, HCallback cb) {
        doGetNH(ctx, url, null, null, cb);
    }

    public static void doGet(String url, List<BasicNameValuePair> args, HCallback cb) {
        doGetNH(null, url, args, null, cb);
    }

    public static void doGet(Context ctx, String url, List<BasicNameValuePair> args, HCallback cb) {
        doGetNH(ctx, url, args, null, cb);
    }

    /** A GET with extra request headers (may be null). */
    public static void doGetNH(Context ctx, String url, List<BasicNameValuePair> args, Map<String, String> headers,
                               HCallback cb) {
        String full = join(url, args);
        boolean cached = !"NO".equals(arg(args, "_hc_"));
        CBase c = new CBase("GET", full, args, cached ? cacheFile(ctx, full) : null);
        Request.Builder b = new Request.Builder().url(uri(full));
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                b.header(h.getKey(), h.getValue());
            }
        }
        run(c, b.build(), cb);
    }

    public static void doPost(String url, HCallback cb) {
        doPost(url, null, null, null, cb);
    }

    /** A form POST. */
    public static void doPost(String url, List<BasicNameValuePair> args, HCallback cb) {
        doPost(url, args, null, null, cb);
    }

    /** A multipart POST of one file part. */
    public static void doPost(String url, PIS pis, HCallback cb) {
        doPost(url, null, null, pis, cb);
    }

    /** A multipart POST of an image as a JPEG file part named field. */
    public static void doPost(String url, String field, Bitmap image, HCallback cb) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        final byte[] jpeg = out.toByteArray();
        PIS pis = new PIS(field, field + ".jpg") {
            @Override
            public java.io.InputStream open() {
                return new java.io.ByteArrayInputStream(jpeg);
            }

            @Override
            public long length() {
                return jpeg.length;
            }
        };
        pis.setCt("image/jpeg");
        doPost(url, null, null, pis, cb);
    }

    /**
     * A POST of the arguments (may be null) with extra headers (may be null): as a form, or, with a file part pis,
     * as multipart.
     */
    public static void doPost(String url, List<BasicNameValuePair> args, Map<String, String> headers, final PIS pis,
                              final HCallback cb) {
        final CBase c = new CBase("POST", url, args, null);
        RequestBody body;
        if (pis == null) {
            FormBody.Builder form = new FormBody.Builder();
            if (args != null) {
                for (BasicNameValuePair p : args) {
                    form.add(p.getName(), p.getValue() == null ? "" : p.getValue());
                }
            }
            body = form.build();
        } else {
            final MediaType type = MediaType.parse(pis.ct);
            RequestBody part = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return type;
                }

                @Override
                public long contentLength() {
                    return pis.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    final long total = pis.length();
                    long sent = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = pis.open()) {
                        for (int n; (n = in.read(buf)) > 0; ) {
                            sink.write(buf, 0, n);
                            sent += n;
                            if (cb instanceof HCallback.HDataCallback && total > 0) {
                                final float process = (float) sent / total;
                                ui(new Runnable() {
                                    public void run() {
                                        ((HCallback.HDataCallback) cb).onProcess(c, pis, process);
                                    }
                                });
                            }
                        }
                    }
                }
            };
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (args != null) {
                for (BasicNameValuePair p : args) {
                    multi.addFormDataPart(p.getName(), p.getValue() == null ? "" : p.getValue());
                }
            }
            body = multi.addFormDataPart(pis.name, pis.filename, part).build();
        }
        Request.Builder b = new Request.Builder().url(uri(url)).post(body);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                b.header(h.getKey(), h.getValue());
            }
        }
        run(c, b.build(), cb);
    }

    /**
     * A POST of body as the request's data (its chars taken as bytes, ISO-8859-1), the arguments (may be null) in
     * the query.
     */
    public static void doPostData(String url, List<BasicNameValuePair> args, String body, HCallback cb) {
        String full = join(url, args);
        RequestBody data = RequestBody.create(MediaType.parse("application/json"),
                body.getBytes(StandardCharsets.ISO_8859_1));
        run(new CBase("POST", full, args, null), new Request.Builder().url(full).post(data).build(), cb);
    }

    /** A POST of a JSON body. */
    public static void doPostData(String url, String data, HCallback cb) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        run(new CBase("POST", url, null, null), new Request.Builder().url(url).post(body).build(), cb);
    }

    /** Downloads url into the file localPath; returns the download's id. */
    public static String doGet(String url, String localPath, DlmCallback cb) {
        return DLM.start(null, url, localPath, cb);
    }

    /** Downloads url into the file localPath under the given id (a new one when it is null or empty). */
    public static String doGet(String id, String url, String localPath, DlmCallback cb) {
        return DLM.start(id, url, localPath, cb);
    }

    /** The download manager. */
    public static Dlm dlm() {
        return DLM;
    }

    /** The cache file of a URL, or null when there is no context. */
    public static File cacheFile(Context ctx, String url) {
        Context c = ctx != null ? ctx : CTX;
        if (c == null) {
            return null;
        }
        File dir = new File(c.getCacheDir(), "awf");
        dir.mkdirs();
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The path of url's cached copy, or null when it has none. */
    public static String findCache(String url) {
        File f = cacheFile(null, url);
        return f != null && f.isFile() ? f.getPath() : null;
    }

    static String arg(List<BasicNameValuePair> args, String name) {
        if (args != null) {
            for (BasicNameValuePair p : args) {
                if (name.equals(p.getName())) {
                    return p.getValue();
                }
            }
        }
        return null;
    }

    public static String join(String url, List<BasicNameValuePair> args) {
        if (args == null || args.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (BasicNameValuePair p : args) {
                if ("_hc_".equals(p.getName())) {
                    continue;
                }
                sb.append(sep).append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The URL with what a URI may not hold as such (the braces and quotes of a JSON argument) escaped. */
    private static HttpUrl uri(String url) {
        return HttpUrl.get(HttpUrl.get(url).uri());
    }

    private static void run(final CBase c, Request request, final HCallback cb) {
        if (cb instanceof HCallback.HBitmapCallback) {
            final HCallback.HBitmapCallback bc = (HCallback.HBitmapCallback) cb;
            final Bitmap cached = BitmapPool.decode(c.cache, bc.getImgWidth(), bc.getImgHeight());
            if (cached != null) {
                final HResp res = new HResp(c.url, 200, true);
                ui(new Runnable() {
                    public void run() {
                        call(cb, c, res, cached, null);
                    }
                });
                return;
            }
        } else if (c.cache != null && c.cache.isFile() && cb instanceof HCallback.HCacheCallback) {
            final HResp res = new HResp(c.url, 200, true);
            ui(new Runnable() {
                public void run() {
                    try {
                        ((HCallback.HCacheCallback) cb).onCache(c, res);
                    } catch (Exception e) {
                        Log.e(TAG, "onCache " + c.url, e);
                    }
                }
            });
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ui(new Runnable() {
                    public void run() {
                        call(cb, c, null, null, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final HResp res = new HResp(c.url, response.code(), false);
                for (String name : response.headers().names()) {
                    res.getHeaders().put(name, response.header(name));
                }
                byte[] body;
                try {
                    body = response.body().bytes();
                } catch (final IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code() + " " + c.url));
                    return;
                }
                final byte[] fresh = body;
                final Object data;
                if (cb instanceof HCallback.HBitmapCallback) {
                    HCallback.HBitmapCallback bc = (HCallback.HBitmapCallback) cb;
                    data = BitmapPool.decode(body, bc.getImgWidth(), bc.getImgHeight());
                } else if (c.cache != null && "I".equals(arg(c.args, "_hc_"))) {
                    data = c.cache.getPath();
                } else {
                    data = new String(body, StandardCharsets.UTF_8);
                }
                ui(new Runnable() {
                    public void run() {
                        // kept on the UI thread, after the cached copy was handed over
                        if (c.cache != null) {
                            try (FileOutputStream out = new FileOutputStream(c.cache)) {
                                out.write(fresh);
                            } catch (IOException e) {
                                Log.w(TAG, "cache " + c.url, e);
                            }
                        }
                        call(cb, c, res, data, null);
                    }
                });
            }
        });
    }

    /** Hands a reply (err null) or a failure to the callback, on the UI thread. */
    private static void call(HCallback cb, CBase c, HResp res, Object data, Throwable err) {
        try {
            if (cb instanceof HCallback.HBitmapCallback) {
                HCallback.HBitmapCallback bc = (HCallback.HBitmapCallback) cb;
                if (err == null && data != null) {
                    bc.onSuccess(c, res, (Bitmap) data);
                } else {
                    bc.onError(c, null, err != null ? err : new IOException("not an image: " + c.url));
                }
            } else if (cb instanceof HCallback.HDataCallback) {
                HCallback.HDataCallback dc = (HCallback.HDataCallback) cb;
                try {
                    if (err != null) {
                        dc.onError(c, err);
                    } else if (Hooks.call(HCallback.HDataCallback.class, cb, c, res, data) == 0) {
                        dc.onSuccess(c, res, (String) data);
                    }
                } finally {
                    dc.onProcEnd(c, res, null);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "callback of " + c.url, e);
        }
    }
}
