package org.cny.awf.net.http.cres;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * REPLACEMENT for the maker's awf HTTP library (not served by any registry), written from its callers: a server
 * reply {code, msg, dmsg, data} whose data Gson decodes as T, and the callback that hands such replies on.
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

    /** A bean that is the data of a reply: its tokens name the reply types of one bean and of a list of them. */
    public abstract static class BaseRes<T> {
        public abstract TypeToken<CRes<T>> createToken();

        public abstract TypeToken<CRes<List<T>>> createTokenL();
    }

    /** A text reply decoded as a CRes of the given class; on a failure, the decoded cached reply, if any. */
    public abstract static class HResCallback<T> extends HCallback.HDataCallback {
        private final Type type;

        public HResCallback(Class<T> cls) {
            type = TypeToken.getParameterized(CRes.class, cls).getType();
        }

        public abstract void onSuccess(CBase c, HResp res, CRes<T> data) throws Exception;

        public abstract void onError(CBase c, CRes<T> cache, Throwable err) throws Exception;

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            CRes<T> decoded;
            try {
                decoded = new Gson().fromJson(data, type);
            } catch (RuntimeException e) {
                onError(c, e);
                return;
            }
            onSuccess(c, res, decoded);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            CRes<T> decoded = null;
            try {
                decoded = cache == null ? null : new Gson().<CRes<T>>fromJson(cache, type);
            } catch (RuntimeException e) {
                // an unreadable cached copy is no copy
            }
            onError(c, decoded, err);
        }
    }

    /** A text reply decoded as a CRes of a map. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public abstract static class HResMapCallback extends HResCallback<Map<String, Object>> {
        public HResMapCallback() {
            super((Class) Map.class);
        }
    }
}
