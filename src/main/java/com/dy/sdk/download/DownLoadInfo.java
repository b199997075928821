/*
 * One row of the download table. DownLoadSqlUtil writes it field by field and reads each row back
 * into a new instance, and the list screens build their rows from its fields.
 */
package com.dy.sdk.download;

/**
 * A download as CDownLoad records it: its id, URL, local file, owner, title, status, progress and time.
 */
public class DownLoadInfo {
    private String downLoadId;
    private String url;
    private String localUrl;
    private String userId;
    private String title;
    /**
     * Indexes the list screen's status labels, so it stays within 0 to 3. A lookup by status 0
     * matches any status.
     */
    private int status;
    /**
     * A fraction kept as text. The list screen parses it as a float and shows it times 100.
     */
    private String progress;
    /**
     * Orders the records newest first in each lookup of the table.
     */
    private long time;
    /**
     * 1 puts the record on the download list; any other value keeps it off.
     */
    private int isShowOnUi;

    public String getDownLoadId() {
        return downLoadId;
    }

    public void setDownLoadId(String downLoadId) {
        this.downLoadId = downLoadId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsShowOnUi() {
        return isShowOnUi;
    }

    public void setIsShowOnUi(int isShowOnUi) {
        this.isShowOnUi = isShowOnUi;
    }
}
