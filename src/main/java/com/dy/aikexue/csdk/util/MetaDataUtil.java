/*
 * Reads meta-data entries declared in the app manifest through PackageManager and returns them as
 * Strings, choosing the Bundle getter by the expected type. Each method returns an empty string
 * when the package lookup throws NameNotFoundException.
 */
package com.dy.aikexue.csdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 获取AndroidManifest.xml文件中meta-data的值
 */
public class MetaDataUtil {
    /**
     * Uses the untyped Bundle.get, so the stored value is converted by string concatenation
     * whatever its type; a missing key yields the text "null".
     */
    public static String getValue(Context context,String key) {
        String metaValue = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object objValue = appInfo.metaData.get(key);
            metaValue = objValue + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }

    /**
     * Bundle.getInt returns 0 when the key is absent or holds another type, so both cases come
     * back as "0"; a manifest value of 5 gives "5".
     */
    public static String getIntegerValue(Context context, String key) {
        String metaValue = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            int objValue = appInfo.metaData.getInt(key);
            metaValue = objValue + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }
    /**
     * Manifest integer values are stored as Integer, and a typed Bundle getter returns its default
     * for a mismatched type, so such entries read back as "0" here.
     */
    public static String getLongValue(Context context,String key) {
        String metaValue = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            long objValue = appInfo.metaData.getLong(key);
            metaValue = objValue + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }
    /**
     * An absent key makes getString return null, which the concatenation turns into the text
     * "null" rather than an empty string.
     */
    public static String getStringValue(Context context,String key) {
        String metaValue = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String objValue = appInfo.metaData.getString(key);
            metaValue = objValue + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }
    /**
     * A missing or non-float entry gives "0.0" from the float default.
     */
    public static String getFloatValue(Context context,String key) {
        String metaValue = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            float objValue = appInfo.metaData.getFloat(key);
            metaValue = objValue + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }
}
