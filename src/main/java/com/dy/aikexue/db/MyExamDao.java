/*
 * Keeps one record per exam id in the myExamVersion table, holding the Android version number of
 * that exam as downloaded. Both methods use the single database handle opened in the constructor.
 * getAllDwndExamVersion reads every row back into ExamBean objects. setDendExamVersion writes or
 * overwrites one row.
 */
package com.dy.aikexue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dy.aikexue.csdk.base.app.BaseApp;
import com.dy.aikexue.csdk.bean.ExamBean;

import java.util.ArrayList;
import java.util.List;

public class MyExamDao {
    private SQLiteHelper helper;
    private SQLiteDatabase db;

    public MyExamDao(Context context) {
        helper = new SQLiteHelper(context);
        // Opened once here and shared by both methods for the life of this object.
        db = helper.getWritableDatabase();
    }


    public List<ExamBean> getAllDwndExamVersion() {
        List<ExamBean> myExamBeanArrayList = new ArrayList<ExamBean>();
        String sql = "SELECT * FROM myExamVersion ;";
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            ExamBean personalMsg = new ExamBean();
            // Each row becomes a bare ExamBean that carries only its id and the Android version;
            // its other fields keep their defaults.
            personalMsg.set_id(c.getString(c
                    .getColumnIndex("examID")));
            ExamBean.VersionBean version = new ExamBean.VersionBean();
            version.setAndroid(c.getInt(c
                    .getColumnIndex("version")));
            personalMsg.setVersion(version);
            myExamBeanArrayList.add(personalMsg);
        }
        c.close();

        return myExamBeanArrayList;
    }

    public void setDendExamVersion(String examID, int version) {
        ContentValues values = new ContentValues();
        values.put("examID", examID);
        values.put("version", version);

        // replace inserts the row, or replaces any row that conflicts with it on a unique
        // constraint; it returns the new row id, or -1 on error, and that value is what gets
        // logged.
        long result = db.replace("myExamVersion", null, values);
        BaseApp.mlog("setDendExamVersion:", "" + result);
    }


}
