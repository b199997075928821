/*
 * Opens the app's SQLite file and creates the table that maps each exam id to a stored version
 * number.
 */
package com.dy.aikexue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of MyExamDao: the table myExamVersion, one version per examID.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    public SQLiteHelper(Context context) {
        // Schema version 1 with the default cursor factory; onUpgrade runs only when this number
        // is raised.
        super(context, "aikexue.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // examID is the primary key, so a plain insert for an exam that already has a row fails;
        // use replace or update instead.
        db.execSQL("CREATE TABLE myExamVersion (examID TEXT PRIMARY KEY, version INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
