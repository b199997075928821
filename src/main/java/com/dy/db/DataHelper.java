/*
 * Keeps the logged-in user in a one-table SQLite file. SaveUserInfo clears the table and inserts
 * the new row inside one transaction, and GetUsrInfo reads the first row back into a UserInfo.
 * DelUserInfo empties the table.
 */
package com.dy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's store of the logged-in user (SQLite "dyuser.db"): at most one row.
 */
public class DataHelper extends SQLiteOpenHelper {

    public DataHelper(Context ctx) {
        // Uses the application context, so the helper holds no reference to an activity.
        super(ctx.getApplicationContext(), "dyuser.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE usr (uid INTEGER, token TEXT, attrs TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores info as the logged-in user, in place of any other. */
    public void SaveUserInfo(UserInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        // If anything throws before setTransactionSuccessful, endTransaction rolls back the
        // delete, so the previous row is kept.
        db.beginTransaction();
        try {
            db.delete("usr", null, null);
            ContentValues v = new ContentValues();
            v.put("uid", info.getUserId());
            v.put("token", info.getToken());
            v.put("attrs", info.getAttrs());
            db.insert("usr", null, v);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The logged-in user, or null. */
    public UserInfo GetUsrInfo() {
        try (Cursor c = getReadableDatabase().query("usr", new String[] {"uid", "token", "attrs"}, null, null, null,
                null, null)) {
            // An empty table gives null; try-with-resources closes the cursor on every path.
            if (!c.moveToFirst()) {
                return null;
            }
            UserInfo info = new UserInfo();
            // Columns are read by their index in the projection above: 0 is uid, 1 is token, 2 is
            // attrs.
            info.setUserId(c.getInt(0));
            info.setToken(c.getString(1));
            info.setAttrs(c.getString(2));
            return info;
        }
    }

    /** Forgets the logged-in user. */
    public void DelUserInfo() {
        getWritableDatabase().delete("usr", null, null);
    }
}
