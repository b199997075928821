/*
 * Keeps search-history keys as one comma-joined string under a single SharedPreferences key, with
 * mList as the in-memory copy. getLocalData splits that string back into mList and returns the
 * same list object. updateHistoryKey replaces mList and writes it back, and clearHistoryKey wipes
 * the whole file.
 */
package com.dy.aikexue.src.module.search.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

public class HistoryKeyModel {
    private static final String SP_FILE_NAME = "akx_history_search";
    private static final String SEP = ",";
    private static final String SP_KEY = "list";
    private Context mContext;
    private ArrayList<String> mList;

    public HistoryKeyModel(Context context){
        mList = new ArrayList<>();
        mContext = context;
    }


    public ArrayList<String> getLocalData(){
        String string = mContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_APPEND).getString(SP_KEY, "");
        //字符串到集合
        String[] split = string.split(SEP);
        mList.clear();
        for (int i = 0; i < split.length; i++) {
            if(!TextUtils.isEmpty(split[i]))
                mList.add(split[i]);
        }
        //返回list
        return mList;
    }

    public void updateHistoryKey(ArrayList<String> list) {
        //更新缓存中的key。
        ArrayList<String> copy = new ArrayList<>(list);
        mList.clear();
        mList.addAll(copy);

        //集合到字符串
        String string = "";
        for (int i = 0; i < mList.size(); i++) {
            // Each key gets SEP in front, so ["a","b"] is stored as ",a,b"; the empty first piece
            // is dropped again by the isEmpty check in getLocalData.
            string += SEP + mList.get(i);
        }

        SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(SP_KEY,string);
        edit.apply();
    }

    public void clearHistoryKey() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.apply();
    }
}
