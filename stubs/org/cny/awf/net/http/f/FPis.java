package org.cny.awf.net.http.f;

import org.cny.awf.net.http.PIS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/** REPLACEMENT for the maker's awf HTTP library, written from its callers: a file as an upload part. */
public class FPis extends PIS {
    private final File file;

    private FPis(String name, File file) {
        super(name, file.getName());
        this.file = file;
        String guess = URLConnection.guessContentTypeFromName(file.getName());
        if (guess != null) {
            setCt(guess);
        }
    }

    public static PIS create(String name, File file) {
        return new FPis(name, file);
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
