package com.dy.aikexue.csdk.util.exam;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dy.aikexue.csdk.api.AKXApiServer;

import java.io.File;

/**
 * 存放习题包的根目录
 */

public class ExamFileUtil {

    /**
     * 获取存放习题包根目录
     *
     * @return
     */
    public static String getExamDirPath(Context context) {
        if (context == null)
            return "";
        String path;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            Log.e("sd卡不存在", "--------");
            path = context.getFilesDir().toString();
        } else {
            path = Environment.getExternalStorageDirectory().toString()
                    + File.separator + context.getPackageName();
        }

        path = path + File.separator + "file";
        File p = new File(path);
        if (!p.exists())
            p.mkdirs();
        return path;
    }

    /**
     * 获取习题路径
     *
     * @param context 上下文 <br>
     * @param eid     习题id <br>
     * @return 习题路径
     */
    public static String getExamPath(Context context, String eid) {
        return getExamDirPath(context) + File.separator + eid;
    }

    public static String getCommonPath(Context context) {
        return getExamDirPath(context) + "/common";
    }

    public static String getDownloadExamPath(String eid) {
        String url = AKXApiServer.getDomain("res") + "res_android/%s/1/%s1.zip";
        url = String.format(url,eid,eid);
        return url;
    }

    /**
     * 删除习题包
     *
     * @param context 上下文 <br>
     * @param eid     习题id <br>
     * @return 是否删除成功
     */
    @SuppressWarnings("static-access")
    public static boolean deleteExamPackage(Context context, String eid) {
        String picPath = getExamDirPath(context) + File.separator + eid;
        File file = new File(picPath);
        if (file != null && file.exists()) {
            return file.delete();
        }
        return false;
    }


}
