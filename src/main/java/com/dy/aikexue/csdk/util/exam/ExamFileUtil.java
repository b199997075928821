/*
 * Works out where exam packages live on disk, builds their download URL, and measures or deletes
 * them. getExamDirPath picks the app's folder on external storage when it is mounted, or the
 * internal files dir otherwise, then appends "file" and creates it. Every other path is built from
 * that root: each exam sits in a subfolder named by its id, and the shared base package sits in
 * "common". The size count and the bulk delete walk the tree on a new thread and skip the common
 * folder by exact path-string match, so the skip only works for paths built the same way as
 * getCommonPath.
 */
package com.dy.aikexue.csdk.util.exam;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldeza.handle.action.HandleMsg;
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
        // A null context returns "" and creates nothing, so derived paths start at the root; for
        // example, getExamPath(null, "x") gives "/x".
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

        // With storage mounted the result is "<external root>/<package name>/file".
        path = path + File.separator + "file";
        File p = new File(path);
        // The mkdirs result is ignored; the path is returned even if the folder could not be made.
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
        // The id fills both slots; for example, eid "e1" gives domain +
        // "res_android/e1/1/e11.zip".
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
        // The folder's contents are removed first, and the folder itself only if all of them went,
        // because && short-circuits; an absent folder returns false.
        if (file != null && file.exists()) {
            return delete(file, getCommonPath(context)) && file.delete();
        }
        return false;
    }



    /**
     * 删除全部习题包的结果，在主线程回调
     */
    public interface DeleteExamListener {
        void deleteCall(boolean isSuccess);
    }

    /**
     * 在子线程统计已下载习题包的大小（基础包common不计入），算好后发送 "examSize2017.11.30"(long)
     */
    public static void getDownloadExamSize(Context context) {
        final File dir = new File(getExamDirPath(context));
        final String common = getCommonPath(context);
        // The size is computed on the new thread and sent with HandleMsg.handleMark under this
        // key, so a receiver must use the same string.
        new Thread(() -> HandleMsg.handleMark("examSize2017.11.30", size(dir, common))).start();
    }

    /**
     * 在子线程删除全部已下载的习题包（基础包common保留，避免以后再下载）
     *
     * @return 是否开始删除；开始后删完由 listener 回调
     */
    public static boolean deleteAllExam(Context context, final DeleteExamListener listener) {
        final File dir = new File(getExamDirPath(context));
        final String common = getCommonPath(context);
        // If the root is not a directory, this returns false and the listener is never called.
        if (!dir.isDirectory()) {
            return false;
        }
        // The Handler is bound to the main looper, so deleteCall runs on the main thread whichever
        // thread called this.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final boolean success = delete(dir, common);
            main.post(() -> listener.deleteCall(success));
        }).start();
        return true;
    }

    private static long size(File file, String common) {
        // The common subtree contributes 0 to the total.
        if (file.getPath().equals(common)) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles gives null for a plain file, so it is counted as a leaf by its length.
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += size(f, common);
        }
        return size;
    }

    /**
     * 删除dir下除common以外的文件，dir本身保留
     */
    private static boolean delete(File dir, String common) {
        boolean success = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.getPath().equals(common)) {
                    // &= keeps the loop going after a failure but makes the result false; a child
                    // is only deleted after its own contents were cleared.
                    success &= delete(f, common) && f.delete();
                }
            }
        }
        // The given dir is kept, and an empty dir returns true.
        return success;
    }
}
