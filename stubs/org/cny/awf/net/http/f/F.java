package org.cny.awf.net.http.f;

import android.graphics.Bitmap;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * REPLACEMENT for the maker's awf HTTP library, written from its callers: file uploads. A part is made from an
 * image or a stream, kept as a file under the cache folder of {@link H#CTX}, and posted as multipart.
 */
public final class F {
    private F() {
    }

    /** An image as a JPEG part named name. */
    public static FPis create(String name, Bitmap img) throws IOException {
        File f = newFile(System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(f)) {
            img.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FPis p = new FPis(name, f.getName(), f, null);
        p.setCt("image/jpeg");
        return p;
    }

    /** The stream's content as a part named name, of the file fileName and the type ct; close closes the stream. */
    public static FPis create(String name, String fileName, ContentType ct, boolean close, InputStream in)
            throws IOException {
        File f = newFile(System.currentTimeMillis() + "-" + fileName);
        try (OutputStream out = new FileOutputStream(f)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            if (close) {
                in.close();
            }
        }
        FPis p = new FPis(name, fileName, f, null);
        p.setCt(ct);
        return p;
    }

    /** Posts the part with the arguments; cb hears the progress (onProcess) and the server's reply. */
    public static void doPost(String url, Args.V args, FPis pis, HCallback cb) {
        H.doPost(url, args, null, pis, cb);
    }

    private static File newFile(String name) {
        File dir = new File(H.CTX.getCacheDir(), "uload");
        dir.mkdirs();
        return new File(dir, name);
    }
}
