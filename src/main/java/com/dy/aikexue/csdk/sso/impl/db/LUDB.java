/*
 * Records which uid is currently logged in, in a single row with _id 1 of a table named "lu_" plus
 * the host given on first creation. setLoginUid reads that row through getLoginUID and writes only
 * when the uid changes. It inserts the row the first time and updates it afterwards. SSOImpl reads
 * this uid at login to find the cached user in LIDB.
 */
package com.dy.aikexue.csdk.sso.impl.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dy.aikexue.csdk.sso.itf.SSODBItf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：用户登录列表
 */
public class LUDB extends SSODBItf {

    private static LUDB mDB;
    //存储表名后缀
    private String mTabNameSuffix;

    /**
     * 用户登录列表（单例）
     * @param context   上下文引用
     * @param tableName 服务器的host
     * @return
     */
    public static LUDB getDB(Context context, String tableName){
        // Same double-checked pattern as LIDB; once the instance exists, the tableName argument is
        // ignored.
        if(mDB==null){
            synchronized (SSODBItf.class){
                if(mDB==null){
                    mDB=new LUDB(context,tableName);
                }
            }
        }
        return mDB;
    }

    /**
     * 上级的单例获取
     * @param context       上下文引用
     * @param tableName 表名后缀
     */
    private LUDB(Context context,String tableName) {
        super(context);
        mTabNameSuffix=tableName;
    }

    @Override
    protected String getTableName() {
        // With host "dev" the table is lu_dev.
        return "lu_"+mTabNameSuffix;
    }

    @Override
    protected List<String> getColumn() {
        //列名ID
        String _id="_id  INTEGER PRIMARY KEY";
        //当前登录的用户
        String uid="uid CHAR(32)";
        List<String> items=new ArrayList<>();
        items.add(_id);
        items.add(uid);
        return items;
    }

    /**
     *记录登录的uid
     * @param uid   用户的ID
     */
    public void setLoginUid(String uid){
        // The write is skipped when the stored uid already equals the new one; for example,
        // switching to the current user leaves the row untouched.
        String now=getLoginUID();
        if(now==null||!now.equals(uid)){
            Map<String,Object> temp=new HashMap<>();
            temp.put("uid",uid);
            // An empty or missing uid means no row exists yet, so row 1 is inserted; otherwise row
            // 1 is updated in place.
            if(TextUtils.isEmpty(now)){
                temp.put("_id",1);
                insert(temp);
            }else{
                updateColumnData(temp,"_id=?",new String[]{"1"});
            }
        }
    }

    /**
     * 获取等陆的uid
     */
    public String getLoginUID(){
        String where="_id=?";
        Cursor cur=null;
        //try mayber a exception
        try{
            SQLiteDatabase db=getReadableDatabase();
            // These methods touch only _id 1, so this query reads the single current-user row.
            cur=db.query(getTableName(),null,where,new String[]{"1"},null,null,null);
            if(cur.moveToFirst()){
                return cur.getString(cur.getColumnIndex("uid"));
            }
        }catch (Exception e){
            // Any failure is logged and swallowed, so callers get null just as if no user had
            // logged in.
            e.printStackTrace();
        }finally {
            if(cur!=null){
                cur.close();
            }
        }
        return null;
    }


}
