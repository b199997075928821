package com.dy.sdk.utils.handler;

import com.dy.sdk.utils.GsonUtil;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback.HCacheCallback;
import org.cny.awf.net.http.HResp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * An HTTP callback that reads the reply as JSON into T, the type argument its subclass gives: onNext with the cached
 * copy (isCache true) and with the reply; onError with the cached copy (or null) when the request fails, with null
 * when the reply is no such JSON; onComplete at the end.
 */
public abstract class GsonCallBack<T> extends HCacheCallback {

    public abstract void onNext(T t, boolean isCache) throws Exception;

    public abstract void onError(T cache, Throwable throwable) throws Exception;

    public abstract void onComplete() throws Exception;

    private Type type() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    private T parse(String text) {
        return text == null ? null : GsonUtil.<T>fromJson(text, type());
    }

    @Override
    public void onCache(CBase c, HResp res, String cache) throws Exception {
        onNext(parse(cache), true);
    }

    @Override
    public void onSuccess(CBase c, HResp res, String data) throws Exception {
        T t;
        try {
            t = parse(data);
        } catch (RuntimeException e) {
            onError((T) null, e);
            return;
        }
        onNext(t, false);
    }

    @Override
    public void onError(CBase c, String cache, Throwable err) throws Exception {
        T t = null;
        try {
            t = parse(cache);
        } catch (RuntimeException ignored) {
        }
        onError(t, err);
    }

    @Override
    public void onProcEnd(CBase c, HResp res, java.io.OutputStream out) throws Exception {
        onComplete();
    }
}
