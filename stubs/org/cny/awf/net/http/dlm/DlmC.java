package org.cny.awf.net.http.dlm;

import okhttp3.Call;

/** REPLACEMENT for the maker's awf HTTP library, written from its callers: one running download. */
public class DlmC {
    public final String id;
    public final String url;
    public final String path;
    final DlmCallback cb;
    volatile Call call;

    DlmC(String id, String url, String path, DlmCallback cb) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.cb = cb;
    }

    /** Stops the download; it then reports an error. */
    public void interrupt() {
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }
}
