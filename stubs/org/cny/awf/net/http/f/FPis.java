package org.cny.awf.net.http.f;

import android.content.Context;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.PIS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/** REPLACEMENT for the maker's awf HTTP library, written from its callers: a file as an upload part. */
public class FPis extends PIS {
    private final File file;
    private String path;
    private boolean cached;

    FPis(String name, String filename, File file) {
        super(name, filename);
        this.file = file;
        this.path = file.getPath();
        String guess = URLConnection.guessContentTypeFromName(filename);
        if (guess != null) {
            setCt(guess);
        }
    }

    private FPis(String name, File file) {
        this(name, file.getName(), file);
    }

    /** The file of an earlier upload again (its local copy at info's path), as the part name. */
    public FPis(Context ctx, FInfo info, String name) throws FileNotFoundException {
        this(name, info.getName(), new File(info.getPath()));
        if (!file.isFile()) {
            throw new FileNotFoundException(info.getPath());
        }
    }

    public static PIS create(String name, File file) {
        return new FPis(name, file);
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
        return new FInfo(filename, path, file.length());
    }

    @Override
    public InputStream open() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public long length() {
        return file.length();
    }
}
