package org.cny.awf.net.http.cres;

import com.google.gson.Gson;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;

import java.util.List;

/**
 * REPLACEMENT for the maker's awf HTTP library, written from its callers: a GET on the calling thread whose reply
 * is read into {@link CRes} of the bean type cls (one, or a list), through the types the bean tells.
 */
public final class SyncH {
    private SyncH() {
    }

    public static <T extends CRes.BaseRes<T>> CRes<List<T>> doGetLS(String url, List<BasicNameValuePair> args,
                                                                    Class<T> cls) throws Exception {
        String text = org.cny.awf.net.http.SyncH.get(H.join(url, args), null);
        return new Gson().fromJson(text, cls.newInstance().createTokenL().getType());
    }

    public static <T extends CRes.BaseRes<T>> CRes<T> doGetS(String url, List<BasicNameValuePair> args, Class<T> cls)
            throws Exception {
        String text = org.cny.awf.net.http.SyncH.get(H.join(url, args), null);
        return new Gson().fromJson(text, cls.newInstance().createToken().getType());
    }
}
