package org.cny.awf.net.http.cres;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

import java.util.List;
import java.util.Map;

/**
 * REPLACEMENT for the maker's awf HTTP library, written from its callers: a server reply {code, msg, dmsg, data}
 * read into data of type T.
 */
public class CRes<T> {
    public int code;
    public String msg;
    public String dmsg;
    public T data;

    @Override
    public String toString() {
        return "CRes[code=" + code + ", dmsg=" + dmsg + ", data=" + data + "]";
    }

    /** A bean that tells the reply types that carry it (one, or a list). */
    public abstract static class BaseRes<T> {
        public abstract TypeToken<CRes<T>> createToken();

        public abstract TypeToken<CRes<List<T>>> createTokenL();
    }

    /** A callback that gets the reply read into CRes of a map. */
    public abstract static class HResMapCallback extends HCallback.HCacheCallback {
        private static CRes<Map<String, Object>> read(String text) {
            return text == null ? null
                    : new Gson().<CRes<Map<String, Object>>>fromJson(text, new TypeToken<CRes<Map<String, Object>>>() {
                    }.getType());
        }

        public abstract void onSuccess(CBase r, HResp resp, CRes<Map<String, Object>> data) throws Exception;

        public abstract void onError(CBase r, CRes<Map<String, Object>> cache, Throwable e) throws Exception;

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            onSuccess(c, res, read(data));
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            onError(c, read(cache), err);
        }
    }
}
