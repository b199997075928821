package com.aldeza.file.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldeza.file.bean.Info;
import com.aldeza.file.pool.FileActionThreadPool;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.util.GsonUtil;
import com.aldeza.util.OkHttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads and uploads files on a small thread pool and posts each change of their state as
 * HandleMsg.handleMark(mark, Info). A download is kept by its URL in the SharedPreferences
 * "aldeza_d", so its state and its partial file survive a restart; a stopped download goes on
 * from where it stopped when the server answers a Range request.
 */
public class D {
    private static final String SP_NAME = "aldeza_d";

    private static Context sContext;
    private static SharedPreferences sSp;
    private static ExecutorService sPool;
    private static final Map<String, Task> sTasks = new ConcurrentHashMap<>();

    /**
     * One transfer. The fields that are not transient are what the preferences keep.
     */
    private static class Task {
        String url;
        String path;
        int status;
        long length = -1;
        long progress;
        String info;
        transient long speed;
        transient String data;
        transient String mark;
        transient Object tab;
        transient volatile boolean stop;

        Info toInfo() {
            return new Info(status, length, progress, speed, info, path, tab, data);
        }
    }

    /**
     * Loads the kept downloads; one cut off by the end of the process is paused.
     */
    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (app == sContext) {
            return;
        }
        sContext = app;
        sSp = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (sPool == null) {
            sPool = FileActionThreadPool.newThreadPool(2);
        }
        sTasks.clear();
        for (Object json : sSp.getAll().values()) {
            Task t = GsonUtil.fromJson((String) json, Task.class);
            if (t.status != Info.STATUS_COMPLETE && t.status != Info.STATUS_ERROR) {
                t.status = Info.STATUS_PAUSE;
            }
            sTasks.put(t.url, t);
        }
    }

    public static void download(String url, String mark) {
        download(url, mark, null);
    }

    /**
     * Queues the download of url, or goes on with a stopped one. tab comes back in each Info. A
     * download already running only takes the new mark and tab; a finished one whose file is still
     * there is posted as complete again.
     */
    public static void download(String url, String mark, Object tab) {
        Task t = sTasks.get(url);
        if (t == null) {
            t = new Task();
            t.url = url;
            File dir = new File(sContext.getFilesDir(), "aldeza_download");
            dir.mkdirs();
            t.path = new File(dir, Integer.toHexString(url.hashCode())).getPath();
            sTasks.put(url, t);
        }
        final Task task = t;
        synchronized (task) {
            task.mark = mark;
            task.tab = tab;
            if (task.status == Info.STATUS_QUEUE || task.status == Info.STATUS_CONNECTING
                    || task.status == Info.STATUS_PROGRESS) {
                return;
            }
            if (task.status == Info.STATUS_COMPLETE && new File(task.path).exists()) {
                post(task);
                return;
            }
            task.stop = false;
            task.info = null;
            update(task, Info.STATUS_QUEUE);
        }
        sPool.execute(new Runnable() {
            @Override
            public void run() {
                runDownload(task);
            }
        });
    }

    /**
     * A queued download pauses at once, a running one at its next read.
     */
    public static void stopDownload(String url) {
        Task t = sTasks.get(url);
        if (t == null) {
            return;
        }
        synchronized (t) {
            t.stop = true;
            if (t.status == Info.STATUS_QUEUE) {
                update(t, Info.STATUS_PAUSE);
            }
        }
    }

    /**
     * Forgets the download of url and deletes its file, finished or partial.
     */
    public static void deleteCompleteFile(String url) {
        Task t = sTasks.remove(url);
        if (t == null) {
            return;
        }
        t.stop = true;
        sSp.edit().remove(url).apply();
        new File(t.path).delete();
        new File(t.path + ".tmp").delete();
    }

    /**
     * The state of the download of url, or null when there is none.
     */
    public static Info getInfo(String url) {
        Task t = sTasks.get(url);
        return t == null ? null : t.toInfo();
    }

    /**
     * Sends the file at localPath to url as the multipart field "file"; the complete Info carries
     * the reply text in getData().
     */
    public static void upload(String url, String localPath, String mark, Object tab) {
        final Task t = new Task();
        t.url = url;
        t.path = localPath;
        t.mark = mark;
        t.tab = tab;
        update(t, Info.STATUS_QUEUE);
        sPool.execute(new Runnable() {
            @Override
            public void run() {
                runUpload(t);
            }
        });
    }

    private static void runDownload(Task t) {
        synchronized (t) {
            // a stop or a second run of the same download may have come first
            if (t.stop || t.status != Info.STATUS_QUEUE) {
                return;
            }
            update(t, Info.STATUS_CONNECTING);
        }
        File file = new File(t.path);
        File tmp = new File(t.path + ".tmp");
        long have = tmp.length();
        Request.Builder request = new Request.Builder().url(t.url);
        if (have > 0) {
            request.header("Range", "bytes=" + have + "-");
        }
        try (Response response = OkHttpHelper.getClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            if (response.code() != 206) {
                // the whole file came, so it is written from its start
                have = 0;
            }
            ResponseBody body = response.body();
            t.length = body.contentLength() < 0 ? -1 : have + body.contentLength();
            t.progress = have;
            update(t, Info.STATUS_PROGRESS);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp, have > 0)) {
                byte[] buffer = new byte[8192];
                long lastTime = System.currentTimeMillis();
                long lastProgress = t.progress;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    t.progress += n;
                    if (t.stop) {
                        update(t, Info.STATUS_PAUSE);
                        return;
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= 500) {
                        t.speed = (t.progress - lastProgress) * 1000 / (now - lastTime);
                        lastTime = now;
                        lastProgress = t.progress;
                        post(t);
                    }
                }
            }
            if (t.length < 0) {
                t.length = t.progress;
            }
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            update(t, Info.STATUS_COMPLETE);
        } catch (IOException e) {
            t.info = e.getMessage();
            update(t, Info.STATUS_ERROR);
        }
    }

    private static void runUpload(Task t) {
        update(t, Info.STATUS_CONNECTING);
        File file = new File(t.path);
        t.length = file.length();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(t.url).post(body).build();
        try (Response response = OkHttpHelper.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            t.data = response.body().string();
            t.progress = t.length;
            update(t, Info.STATUS_COMPLETE);
        } catch (IOException e) {
            t.info = e.getMessage();
            update(t, Info.STATUS_ERROR);
        }
    }

    private static void update(Task t, int status) {
        t.status = status;
        // only downloads still known are kept; uploads and deleted downloads are not
        if (sTasks.get(t.url) == t) {
            sSp.edit().putString(t.url, GsonUtil.toJson(t)).apply();
        }
        post(t);
    }

    private static void post(Task t) {
        if (t.mark != null) {
            HandleMsg.handleMark(t.mark, t.toInfo());
        }
    }
}
