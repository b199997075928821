/*
 * Keeps download records in one SQLite table, "down", with one column per DownLoadInfo field.
 * getInstance hands out one shared helper. Writes turn a DownLoadInfo into column values, and
 * reads turn a cursor row back into a new DownLoadInfo. Lookups go by download id, URL or local
 * file, and when several rows match, the one with the newest time wins.
 */
package com.dy.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The download records (SQLite "cdownload.db").
 */
public class DownLoadSqlUtil extends SQLiteOpenHelper {
    private static DownLoadSqlUtil instance;

    /**
     * Holds the application context, so the shared helper does not keep an activity alive.
     */
    private DownLoadSqlUtil(Context context) {
        super(context.getApplicationContext(), "cdownload.db", null, 1);
    }

    /**
     * Synchronized so that two threads asking at once still get the same helper.
     */
    public static synchronized DownLoadSqlUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadSqlUtil(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique column. Inserting the same download twice leaves two
        // rows, and an update by id changes every row with that id.
        db.execSQL("CREATE TABLE down (downId TEXT, url TEXT, localUrl TEXT, userId TEXT, title TEXT,"
                + " status INTEGER, progress TEXT, time INTEGER, showOnUi INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes every field, so updateDownLoad(DownLoadInfo) overwrites all columns of the matched
     * rows, including title and flags.
     */
    private static ContentValues values(DownLoadInfo info) {
        ContentValues v = new ContentValues();
        v.put("downId", info.getDownLoadId());
        v.put("url", info.getUrl());
        v.put("localUrl", info.getLocalUrl());
        v.put("userId", info.getUserId());
        v.put("title", info.getTitle());
        v.put("status", info.getStatus());
        v.put("progress", info.getProgress());
        v.put("time", info.getTime());
        v.put("showOnUi", info.getIsShowOnUi());
        return v;
    }

    public void insertDownLoad(DownLoadInfo info) {
        getWritableDatabase().insert("down", null, values(info));
    }

    public void updateDownLoad(DownLoadInfo info) {
        getWritableDatabase().update("down", values(info), "downId=?", new String[] {info.getDownLoadId()});
    }

    /** Returns the number of records changed. */
    public int updateDownLoad(String downId, String progress, int status) {
        ContentValues v = new ContentValues();
        v.put("progress", progress);
        v.put("status", status);
        // Returns 0 when no record has that id; nothing is inserted in that case.
        return getWritableDatabase().update("down", v, "downId=?", new String[] {downId});
    }

    /** Removes the records of key (a download id or a URL) and of path (a URL or a local file); returns how many. */
    public int deleteDownLoad(String key, String path) {
        // Each argument goes through String.valueOf, so a null key or path becomes the text "null"
        // rather than a bound null. Called with (downId, localUrl), it removes the rows of that id
        // or that file.
        return getWritableDatabase().delete("down", "downId=? OR url=? OR url=? OR localUrl=?",
                new String[] {String.valueOf(key), String.valueOf(key), String.valueOf(path), String.valueOf(path)});
    }

    /** The record of a local file (byLocal) or of a URL. */
    public DownLoadInfo getDownLoadInfo(String path, boolean byLocal) {
        return find((byLocal ? "localUrl" : "url") + "=?", new String[] {path});
    }

    /** The record of a URL with that status; status 0 takes any status. */
    public DownLoadInfo getDownLoadInfo(String url, int status) {
        // With status 0 the status column is not checked, so records whose status is 0 cannot be
        // looked up on their own.
        return status == 0 ? find("url=?", new String[] {url})
                : find("url=? AND status=?", new String[] {url, String.valueOf(status)});
    }

    /** The id of the download of url into localUrl, or null. */
    public String getDownLoadInfo(String url, String localUrl) {
        DownLoadInfo info = find("url=? AND localUrl=?", new String[] {url, localUrl});
        return info != null ? info.getDownLoadId() : null;
    }

    /** The records the download list shows, newest first. */
    public List<DownLoadInfo> getShownDownLoadInfos() {
        List<DownLoadInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("down", null, "showOnUi=1", null, null, null, "time DESC")) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    private DownLoadInfo find(String where, String[] args) {
        // Reads only the first row of a newest-first cursor, so among duplicates the latest record
        // by time is returned; no match gives null.
        try (Cursor c = getReadableDatabase().query("down", null, where, args, null, null, "time DESC")) {
            return c.moveToFirst() ? read(c) : null;
        }
    }

    private static DownLoadInfo read(Cursor c) {
        DownLoadInfo info = new DownLoadInfo();
        // Each column lookup throws if the table lacks that column, so these names must match the
        // schema in onCreate.
        info.setDownLoadId(c.getString(c.getColumnIndexOrThrow("downId")));
        info.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        info.setLocalUrl(c.getString(c.getColumnIndexOrThrow("localUrl")));
        info.setUserId(c.getString(c.getColumnIndexOrThrow("userId")));
        info.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        info.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
        info.setProgress(c.getString(c.getColumnIndexOrThrow("progress")));
        info.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
        info.setIsShowOnUi(c.getInt(c.getColumnIndexOrThrow("showOnUi")));
        return info;
    }
}
