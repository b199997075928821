/*
 * Keeps the installed common package's version bean as JSON in its own SharedPreferences file, and
 * reports whether the common folder exists. CommonPackageHelper reads the bean to compare
 * versions, saves it after a successful unzip, and clears it when a check or install fails.
 */
package com.dy.aikexue.csdk.util.exam.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aldeza.util.GsonUtil;
import com.dy.aikexue.csdk.bean.CocosVersionBean;
import com.dy.aikexue.csdk.util.exam.ExamFileUtil;

import java.io.File;

/**
 * 基础包版本信息
 */

public class CommonVersionUtil {
    
    
    private static final String SP_NAME = "common_package";
    
    private static final String SP_COMMON_VALUE = "common_value_version";
    
    /**
     * 获取本地common版本
     *
     * @return 若不存在，返回null
     */
    public static CocosVersionBean getVersionBean(Context ctx) {
        SharedPreferences sp = getSP(ctx);
        // A missing or unparsable value gives null, which callers treat as version -1.
        String cocosStr = sp.getString(SP_COMMON_VALUE, "");
        CocosVersionBean bean = null;
        if (!TextUtils.isEmpty(cocosStr)) {
            try {
                bean = GsonUtil.fromJson(cocosStr, CocosVersionBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        return bean;
    }
    
    /**
     * 保存本地common版本
     */
    public static void saveVersionBean(Context ctx, CocosVersionBean bean) {
        String json = "";
        try {
            // If serialization throws, "" is stored, which getVersionBean reads back as no
            // version.
            json = GsonUtil.toJson(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        SharedPreferences sp = getSP(ctx);
        sp.edit().putString(SP_COMMON_VALUE, json).commit();
    }
    
    /**
     * 清空数据
     */
    public static void clearData(Context ctx) {
        SharedPreferences sp = getSP(ctx);
        // clear removes every key in this prefs file, not only the version.
        sp.edit().clear().commit();
        
        File commonFile = new File(ExamFileUtil.getCommonPath(ctx));
        if (commonFile != null && commonFile.exists()) {
            // The delete result is ignored.
            commonFile.delete();
        }
    }
    
    private static SharedPreferences getSP(Context ctx) {
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * 基础包是否存在且完整
     */
    public static boolean isLocalCommon(Context ctx) {
        String path = ExamFileUtil.getCommonPath(ctx);
        File file = new File(path);
        // Only existence is checked, so any existing common path counts as complete.
        return file.exists();
    }
    
}
