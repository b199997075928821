/*
 * Downloads a picture with the shared OkHttp client and stores it in the public Pictures folder.
 * saveExamImage builds and enqueues the request, then, on OkHttp's thread, writes the body to
 * Pictures/aikexue and asks the media scanner to index it. A bad url, a network failure, a non-2xx
 * reply or a write error each end in tell. tell posts one callback to the main thread.
 */
package com.dy.aikexue.src.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.aldeza.util.OkHttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves an exam's picture into the phone's pictures.
 */
public class ImageSaveUtil {

    public interface OnSaveComplete {
        void saveError();

        void saveSuccess();
    }

    /**
     * Fetches the picture at url and writes it to Pictures/aikexue/ under the url's file name, where the gallery finds
     * it; the outcome is told on the main thread.
     */
    public static void saveExamImage(final Context ctx, String url, final OnSaveComplete onSaveComplete) {
        final Handler main = new Handler(Looper.getMainLooper());
        // The last path segment becomes the file name, e.g. .../img/a1.png gives a1.png. A url
        // without a path gives null, which onResponse treats as a failure.
        final String name = Uri.parse(url).getLastPathSegment();
        Request request;
        try {
            // OkHttp's builder throws IllegalArgumentException for a url it cannot parse; this is
            // reported as a save error before any request is made.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            tell(main, onSaveComplete, false);
            return;
        }
        OkHttpHelper.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                tell(main, onSaveComplete, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || name == null) {
                        throw new IOException("no picture");
                    }
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "aikexue");
                    // mkdirs returns false when the folder already exists, so its result is not
                    // checked; a real failure shows up as an IOException on the write below.
                    dir.mkdirs();
                    // A file with the same name is overwritten, so saving the same url twice keeps
                    // one copy.
                    File file = new File(dir, name);
                    try (OutputStream out = new FileOutputStream(file)) {
                        // The whole body is read into memory before it is written.
                        out.write(response.body().bytes());
                    }
                    // Without this scan, the gallery would not list the new file until some later
                    // media scan.
                    MediaScannerConnection.scanFile(ctx, new String[]{file.getPath()}, null, null);
                    tell(main, onSaveComplete, true);
                } catch (IOException e) {
                    tell(main, onSaveComplete, false);
                } finally {
                    // Closed in finally, so the response is released whether the save worked or
                    // not.
                    response.close();
                }
            }
        });
    }

    private static void tell(Handler main, final OnSaveComplete onSaveComplete, final boolean saved) {
        // Posting to the main looper lets callers touch views in saveSuccess and saveError.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (saved) {
                    onSaveComplete.saveSuccess();
                } else {
                    onSaveComplete.saveError();
                }
            }
        });
    }
}
