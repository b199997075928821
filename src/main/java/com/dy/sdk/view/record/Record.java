package com.dy.sdk.view.record;

import java.io.File;

/**
 * One recording: its file and its length in ms.
 */
public class Record {
    private final String path;
    private final long duration;

    public Record(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    /** Deletes the recording's file. */
    public boolean delete() {
        return path != null && new File(path).delete();
    }
}
