package org.cny.awf.net.http;

import org.apache.http.entity.ContentType;

import java.io.IOException;
import java.io.InputStream;

/**
 * REPLACEMENT for the maker's awf HTTP library, written from its callers: one file part of a multipart upload
 * (form field, file name, content type and its stream).
 */
public abstract class PIS {
    protected final String name;
    protected final String filename;
    protected String ct = "application/octet-stream";

    protected PIS(String name, String filename) {
        this.name = name;
        this.filename = filename;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setCt(ContentType ct) {
        this.ct = ct.toString();
    }

    public abstract InputStream open() throws IOException;

    public abstract long length();
}
