package org.cny.awf.net.http.dlm;

import android.util.Log;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * REPLACEMENT for the maker's awf HTTP library, written from its callers: the download manager. Each download runs
 * on its own thread, writes the file and reports to its {@link DlmCallback} on the UI thread.
 */
public class Dlm {
    private final Map<String, DlmC> running = new ConcurrentHashMap<>();

    /** The running download of this id, or null. */
    public DlmC find(String id) {
        return id == null ? null : running.get(id);
    }

    /** The running downloads. */
    public List<DlmC> Queue() {
        return new ArrayList<>(running.values());
    }

    public String start(String id, String url, String path, DlmCallback cb) {
        final DlmC c = new DlmC(id == null || id.isEmpty() ? UUID.randomUUID().toString() : id, url, path, cb);
        running.put(c.id, c);
        new Thread(new Runnable() {
            public void run() {
                download(c);
            }
        }, "dlm-" + c.id).start();
        return c.id;
    }

    private void download(final DlmC c) {
        try {
            Call call = H.client().newCall(new Request.Builder().url(c.url).build());
            c.call = call;
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + c.url);
                }
                long total = response.body().contentLength();
                File file = new File(c.path);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                long start = System.currentTimeMillis(), done = 0, last = 0;
                byte[] buf = new byte[16384];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        if (now - last > 500 && total > 0) {
                            last = now;
                            final float speed = done / 1024f / Math.max(1, now - start) * 1000;
                            final float rate = (float) done / total;
                            H.ui(new Runnable() {
                                public void run() {
                                    try {
                                        c.cb.onProcess(c, speed, rate);
                                    } catch (Exception e) {
                                        c.cb.onExecErr(c, e);
                                    }
                                }
                            });
                        }
                    }
                }
                final HResp res = new HResp(c.url, response.code(), false);
                running.remove(c.id);
                H.ui(new Runnable() {
                    public void run() {
                        try {
                            c.cb.onSuccess(c, res);
                            c.cb.onProcEnd(c, res);
                        } catch (Exception e) {
                            c.cb.onExecErr(c, e);
                        }
                    }
                });
            }
        } catch (final IOException e) {
            Log.w("Dlm", "download " + c.url, e);
            running.remove(c.id);
            H.ui(new Runnable() {
                public void run() {
                    try {
                        c.cb.onError(c, e);
                    } catch (Exception ex) {
                        c.cb.onExecErr(c, ex);
                    }
                }
            });
        }
    }
}
