/*
 * Stores each user's LoginBean.Data as JSON in a SQLite table keyed by uid, named "li_" plus the
 * host given when the singleton is first created. setUsrInfo looks up the uid and then updates the
 * existing row or inserts a new one. getUsrInfo reads the row back and decodes it, returning null
 * when the row is absent. insert and updateColumnData are inherited from SSODBItf.
 */
package com.dy.aikexue.csdk.sso.impl.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldeza.util.GsonUtil;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.sso.itf.SSODBItf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：用户信息对应的储存表
 */
public class LIDB extends SSODBItf {

    private static LIDB mDB;
    //存储表名后缀
    private String mTabNameSuffix;

    /**
     * 用户信息数据库
     * @param context   上下文引用
     * @param host      服务器的host
     * @return
     */
    public static LIDB getDB(Context context, String host){
        // Double-checked locking on SSODBItf.class, the same lock LUDB uses; the host argument
        // matters only on the first call.
        if(mDB==null){
            synchronized (SSODBItf.class){
                if(mDB==null){
                    mDB=new LIDB(context,host);
                }
            }
        }
        return mDB;
    }

    /**
     * 上级的单例获取
     * @param context       上下文引用
     * @param tabNameSuffix 表名后缀
     */
    private LIDB(Context context,String tabNameSuffix) {
        super(context);
        mTabNameSuffix=tabNameSuffix;
    }

    @Override
    protected String getTableName() {
        // With host "dev" the table is li_dev, so each host keeps its own user records.
        return "li_"+mTabNameSuffix;
    }

    @Override
    protected List<String> getColumn() {
        List<String> items=new ArrayList<>();
        // A primary key on uid allows one row per user, which setUsrInfo relies on when it chooses
        // between update and insert.
        String uid="uid CHAR(32) PRIMARY KEY";
        String info="info TEXT";
        items.add(uid);
        items.add(info);
        return items;
    }

    /**
     * 获取用户信息
     * @param uid   用户的ID
     * @return
     */
    public LoginBean.Data getUsrInfo(String uid){
        SQLiteDatabase db=getReadableDatabase();
        String where="uid=?";
        Cursor cur=db.query(getTableName(),null,where,new String[]{uid},null,null,null);
        LoginBean.Data data=null;
        // With no matching row, data stays null, which SSOImpl.login treats as no cached user.
        if(cur.moveToFirst()){
            String item=cur.getString(cur.getColumnIndex("info"));
            data= GsonUtil.fromJson(item,LoginBean.Data.class);
        }
        cur.close();
        return data;
    }

    /**
     * 存储用户数据
     * @param data
     */
    public void setUsrInfo(LoginBean.Data data){
        // The key comes from the nested user id, so both data and data.getUsr() must be non-null.
        String uid=data.getUsr().getId();
        SQLiteDatabase db=getReadableDatabase();
        String where="uid=?";
        Cursor cur=db.query(getTableName(),null,where,new String[]{uid},null,null,null);
        Map<String,Object> temp=new HashMap<>();
        String json=GsonUtil.toJson(data);
        temp.put("info",json);
        // An existing row gets the new JSON; otherwise uid is added so the insert fills both
        // columns.
        if(cur.moveToFirst()){
            updateColumnData(temp,"uid=?",new String[]{uid});
        }else {
            temp.put("uid",uid);
            insert(temp);
        }
        cur.close();
    }

}
