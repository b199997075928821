package com.aldeza.file.bean;

import java.util.Locale;

/**
 * The state of one download or upload at one moment, as D posts it under the caller's mark.
 */
public class Info {
    public static final int STATUS_PROGRESS = 1001;
    public static final int STATUS_PAUSE = 1002;
    public static final int STATUS_ERROR = 1003;
    public static final int STATUS_COMPLETE = 1004;
    public static final int STATUS_CONNECTING = 1005;
    public static final int STATUS_QUEUE = 1006;

    private final int mStatus;
    private final long mLength;
    private final long mProgress;
    private final long mSpeed;
    private final String mInfo;
    private final String mCompletePath;
    private final Object mTab;
    private final String mData;

    /**
     * length is -1 while unknown; speed is in bytes per second; info is the error message; data is
     * the reply text of an upload.
     */
    public Info(int status, long length, long progress, long speed, String info, String completePath,
                Object tab, String data) {
        mStatus = status;
        mLength = length;
        mProgress = progress;
        mSpeed = speed;
        mInfo = info;
        mCompletePath = completePath;
        mTab = tab;
        mData = data;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getLength() {
        return mLength;
    }

    public long getProgress() {
        return mProgress;
    }

    public boolean isProgress() {
        return mStatus == STATUS_PROGRESS;
    }

    public boolean isComplete() {
        return mStatus == STATUS_COMPLETE;
    }

    /**
     * The transfer speed, e.g. "512.0KB/s" or "1.5MB/s".
     */
    public String formatSpeedText() {
        if (mSpeed >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB/s", mSpeed / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.1fKB/s", mSpeed / 1024f);
    }

    public String getInfo() {
        return mInfo;
    }

    public String getCompletePath() {
        return mCompletePath;
    }

    public Object getTab() {
        return mTab;
    }

    public String getData() {
        return mData;
    }
}
