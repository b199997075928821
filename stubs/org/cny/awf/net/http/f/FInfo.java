package org.cny.awf.net.http.f;

import com.google.gson.Gson;

/**
 * REPLACEMENT for the maker's awf HTTP library, written from its callers: an uploaded (or to-be-uploaded) file as
 * the upload server describes it, in JSON: url once uploaded, path of the local copy, name and size in bytes.
 */
public class FInfo {
    private String url;
    private String path;
    private String name;
    private long size;

    public FInfo() {
    }

    public FInfo(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public static FInfo fromJson(String json) {
        return new Gson().fromJson(json, FInfo.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}
