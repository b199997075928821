package com.dy.aikexue.csdk.util.exam;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dy.aikexue.csdk.bean.CocosVersionBean;
import com.dy.aikexue.csdk.util.exam.common.CommonVersionUtil;

import java.io.File;
import java.util.Map;

/**
 * 习题版本信息工具类
 */

public class ExamVersionUtil {
    /**
     * SP存储文件名
     */
    public static final String SP_NAME = "sp_cocos_save";

    /**
     * 从服务器获取的版本信息
     */
    public static Map<String, CocosVersionBean> examVersionList;

    /**
     * 获取习题本地是否存在
     *
     * @param context 上下文 <br>
     * @param eid     习题id <br>
     * @return 是否存在本地
     */
    public static boolean isLocal(Context context, String eid) {
        boolean flag = false;
        if (!TextUtils.isEmpty(eid)) {
            String picPath = ExamFileUtil.getExamDirPath(context)
                    + File.separator + eid;
            File file = new File(picPath);
            file.exists();
            int version = getSaveVersion(context, eid);
            flag = (version != -1) && file != null && file.exists();
        }
        return flag;
    }

    // /////////////////////////////////习题本地版本信息////////////////////////////////////

    /**
     * 获取保存本地的习题版本
     *
     * @param context 上下文 <br>
     * @param eid     id <br>
     * @return 保存的版本
     */
    public static int getSaveVersion(Context context, String eid) {
        SharedPreferences sp = getSP(context);
        int versionCode = sp.getInt(eid == null ? "" : eid, -1);
        return versionCode;
    }

    /**
     * 保存习题版本
     *
     * @param context 上下文 <br>
     * @param eid     id <br>
     * @param version 版本
     */
    public static boolean saveVersion(Context context, String eid, int version) {
        SharedPreferences sp = getSP(context);
        boolean flag = sp.edit().putInt(eid, version).commit();
        return flag;
    }

    /**
     * 保存习题版本 <br>
     * 只限本地版本更新，服务器存储格式「Map<String,CocosVerisonBean>」
     *
     * @param eid     id
     * @param version 版本
     * @return 是否保存成功
     */
    public static boolean updateSaveVersion(Context context, String eid,
                                            int version) {

        if (TextUtils.isEmpty(eid)) {
            return false;
        }
        boolean flag = saveVersion(context, eid, version);
        return flag;
    }

    /**
     * 删除当前存储数据
     *
     * @param eid 习题id
     */
    public static boolean deleteSaveVersion(Context context, String eid) {
        if (TextUtils.isEmpty(eid)) {
            return false;
        }
        boolean flag = saveVersion(context, eid, -1);
        return flag;
    }

    private static SharedPreferences getSP(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * common包是否完整
     *
     * @param context 上下文 <br>
     * @return true-common完整，否则为false
     */
    public static boolean isCommonComplete(Context context) {
        return CommonVersionUtil.isLocalCommon(context);
    }
    
    /**
     * 设置从服务器获取的版本信息 <br>
     *
     * @param respone 服务器版本信息
     */
    public static void setExamServiceVersion(
            Map<String, CocosVersionBean> respone) {
        examVersionList = respone;
    }
    
    /**
     * 获取当前服务器版本呢信息
     * @param key 习题id
     * @return 对应的习题版本信息
     */
    public static CocosVersionBean getExamServerVersion(String key) {
        return examVersionList == null ? null : examVersionList.get(key);
    }
    

}
