package com.dy.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the file server knows of a file (pub/api/info): its name, size, kind (doc, video, audio, or other), and how
 * far its conversion for preview is: DONE, RUNNING, ERROR, or NONE (kept as it is). A converted document has its
 * pages as pictures (pics); a converted video or audio its playable URL (url). fid and token are the asker's.
 */
public class FileInfo {
    public static final String STATUS_DONE = "DONE";
    public static final String STATUS_RUNNING = "RUNNING";
    public static final String STATUS_ERROR = "ERROR";
    public static final String STATUS_NONE = "NONE";

    private String fid;
    private String token;
    private String name;
    private String type;
    private String status;
    private long size;
    private List<String> pics;
    private String url;

    public boolean isDone() {
        return STATUS_DONE.equals(status);
    }

    public boolean isRunning() {
        return STATUS_RUNNING.equals(status);
    }

    public boolean isError() {
        return STATUS_ERROR.equals(status);
    }

    /** A file the server keeps as it is: no preview, but it can be downloaded. */
    public boolean isSupportChangeCode() {
        return STATUS_NONE.equals(status);
    }

    public boolean isDocType() {
        return "doc".equals(type);
    }

    public boolean isVideoType() {
        return "video".equals(type);
    }

    public boolean isMediaType() {
        return "audio".equals(type);
    }

    /** The pages' pictures, or null when there are none. */
    public ArrayList<String> getDocPics() {
        return pics == null || pics.isEmpty() ? null : new ArrayList<>(pics);
    }

    public String getMediaUrl() {
        return url;
    }

    /** The size as text: 900B, 1.5KB, 2.0MB. */
    public String getFileSize() {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format("%.1fKB", size / 1024f);
        }
        return String.format("%.1fMB", size / 1024f / 1024f);
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
