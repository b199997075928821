/*
 * Base SQLite helper for single-sign-on storage: each subclass names one table and its column
 * definitions, and the table is built when the database opens rather than in onCreate. Callers
 * pass rows as key-to-value maps. getContentValues keeps only non-null values of a fixed set of
 * boxed types and byte arrays. insert and updateColumnData write only when at least one value is
 * left after that filtering.
 */
package com.dy.aikexue.csdk.sso.itf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库接口
 */
public abstract class SSODBItf extends SQLiteOpenHelper {

    public SSODBItf(Context context) {
        // Every subclass passes this same file name and version 1, so they all share one database
        // file and each adds its own table to it.
        super(context, "SSO", null, 1);
    }

    /**
     * 表名
     *
     * @return
     */
    protected abstract String getTableName();

    /**
     * 字段
     *
     * @return
     */
    protected abstract List<String> getColumn();


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every open, so a subclass's table is created even when the file already exists
        // from another subclass; IF NOT EXISTS lets the statement repeat without error.
        createTable(db);
    }

    private void createTable(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE IF NOT EXISTS " + getTableName() + "(";

        List<String> list = getColumn();

        // Each list entry is a whole column definition, and entries are joined with commas, so
        // table usr with columns "id TEXT" and "name TEXT" gives CREATE TABLE IF NOT EXISTS usr(id
        // TEXT,name TEXT).
        for (int i = 0; i < list.size(); i++) {
            String column = list.get(i);
            sql += column;
            if (i != list.size() - 1) {
                sql += ",";
            }
        }

        sql += ")";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * 数据插入
     *
     * @param map 数据列表
     */
    public long insert(Map<String, Object> map) {
        ContentValues contentValues = getContentValues(map);

        // Returns the row id from SQLiteDatabase.insert, which is -1 on failure, or 0 without
        // touching the database when no value had a supported type.
        if (contentValues.size() != 0) {
            return getWritableDatabase().insert(getTableName(), null, contentValues);
        }

        return 0;
    }

    protected int updateColumnData(Map<String, Object> map, String whereClause, String[] whereArgs) {
        ContentValues contentValues = getContentValues(map);
        // Same type filtering as insert. Returns the number of rows changed, or 0 if no value had a
        // supported type.
        if (contentValues.size() != 0) {
            int result = getWritableDatabase().update(getTableName(), contentValues, whereClause, whereArgs);
            return result;
        }
        return 0;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    @NonNull
    private ContentValues getContentValues(Map<String, Object> map) {
        ContentValues contentValues = new ContentValues();
        Set<String> keys = map.keySet();
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            Object item = map.get(key);
            if (item == null) {
                continue;
            }
            // Types are matched by exact class, so a null or a value of any other type, such as a
            // Character or a List, is dropped without error.
            Class clazz = item.getClass();
            if (clazz == Boolean.class) {
                boolean bData = (boolean) item;
                contentValues.put(key, bData);
            } else if (clazz == Integer.class) {
                contentValues.put(key, (Integer) item);
            } else if (clazz == String.class) {
                contentValues.put(key, (String) item);
            } else if (clazz == byte[].class) {
                contentValues.put(key, (byte[]) item);
            } else if (clazz == Double.class) {
                contentValues.put(key, (Double) item);
            } else if (clazz == Long.class) {
                contentValues.put(key, (Long) item);
            } else if (clazz == Short.class) {
                contentValues.put(key, (Short) item);
            } else if (clazz == Byte.class) {
                contentValues.put(key, (Byte) item);
            } else if (clazz == Float.class) {
                contentValues.put(key, (Float) item);
            }
        }
        return contentValues;
    }

}
