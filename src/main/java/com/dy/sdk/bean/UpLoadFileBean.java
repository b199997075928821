package com.dy.sdk.bean;

/**
 * The file server's reply to an upload: code (0 ok, 301 log in again), data the file's URL, base what was stored.
 */
public class UpLoadFileBean {
    private int code;
    private String data;
    private BaseEntity base;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public BaseEntity getBase() {
        return base;
    }

    public void setBase(BaseEntity base) {
        this.base = base;
    }

    /** The stored file: its path, public name, id, size, original file name and its extension (exec). */
    public static class BaseEntity {
        private String path;
        private String pub;
        private String id;
        private long size;
        private String filename;
        private String exec;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPub() {
            return pub;
        }

        public void setPub(String pub) {
            this.pub = pub;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getFilename() {
            return filename;
        }

        public String getExec() {
            return exec;
        }
    }
}
