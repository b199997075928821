package org.cny.awf.net.http.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.PIS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * REPLACEMENT for the maker's awf HTTP library, written from its callers: a file as an upload part, sent as it is
 * or, for an image, scaled down to fit a size and recompressed.
 */
public class FPis extends PIS {
    private final File file;
    private final byte[] data;
    private String path;
    private boolean cached;

    FPis(String name, String filename, File file, byte[] data) {
        super(name, filename);
        this.file = file;
        this.data = data;
        this.path = file == null ? null : file.getPath();
        String guess = URLConnection.guessContentTypeFromName(filename);
        if (guess != null) {
            setCt(guess);
        }
    }

    /** The file of an earlier upload again (its local copy at info's path), as the part name. */
    public FPis(Context ctx, FInfo info, String name) throws FileNotFoundException {
        this(name, info.getName(), new File(info.getPath()), null);
        if (!file.isFile()) {
            throw new FileNotFoundException(info.getPath());
        }
    }

    public static PIS create(String name, File file) {
        return new FPis(name, file.getName(), file, null);
    }

    /** The file as it is, of content type type. */
    public static PIS create(String name, File file, String type) {
        PIS pis = create(name, file);
        pis.setCt(type);
        return pis;
    }

    /**
     * The image at path, scaled down (by powers of two) until it fits maxWidth x maxHeight and recompressed as JPEG
     * of the given quality (0-100).
     */
    public static PIS create(String name, String fileName, String path, int maxWidth, int maxHeight, int quality)
            throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0) {
            throw new FileNotFoundException("not an image: " + path);
        }
        o.inSampleSize = 1;
        while (o.outWidth / o.inSampleSize > maxWidth || o.outHeight / o.inSampleSize > maxHeight) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        FPis pis = new FPis(name, fileName, null, out.toByteArray());
        pis.setCt("image/jpeg");
        return pis;
    }

    public void setCt(ContentType ct) {
        setCt(ct.toString());
    }

    /** The path the file is known by on this device. */
    public void setPath(String path) {
        this.path = path;
    }

    /** Whether the local copy is kept after the upload. */
    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isCached() {
        return cached;
    }

    /** The file as not yet uploaded: its name, local path and size. */
    public FInfo info() {
        return new FInfo(filename, path, length());
    }

    @Override
    public InputStream open() throws IOException {
        return data != null ? new ByteArrayInputStream(data) : new FileInputStream(file);
    }

    @Override
    public long length() {
        return data != null ? data.length : file.length();
    }
}
