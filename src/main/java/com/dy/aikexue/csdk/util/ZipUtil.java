/*
 * Extracts zip archives with zip4j, either directly or on a background pool with the result posted
 * to the main thread. broadcastingUpExamZip keeps an exam's abbreviated title in a shared list
 * while its extraction runs, so the same exam is not queued twice. isExamUpZip reads that list,
 * and a successful run stores the exam's Android version.
 */
package com.dy.aikexue.csdk.util;

import android.content.Context;
import android.os.Handler;

import com.aldeza.file.pool.FileActionThreadPool;
import com.aldeza.handle.action.HandleMsg;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.util.exam.ExamVersionUtil;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipUtil {
    private static ExecutorService mZipPool;
    private static List<String> broadcastingQueueList = new Vector<>();


    public static boolean unZip(String targetFilePath, final String outPath) {
        boolean isSuccess;
        try {
            File fileZip = new File(outPath);
            // Only an existing output path is deleted first; File.delete removes a file or an
            // empty directory and returns false otherwise.
            if (fileZip != null && fileZip.exists()) {
                fileZip.delete();
            }

            ZipFile zipFile = new ZipFile(targetFilePath);
            zipFile.extractAll(outPath);
            isSuccess = true;
        } catch (ZipException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }


    /**
     * 异步解压 zip文件,并通知结果
     *
     * @param targetPath   解压的zip文件
     * @param outPath      结果文件存放的路径
     * @param upZipListener     回调、当正常的结束之后发送true,否则发送false
     */
    public static synchronized void asynchronousUnZip(final String targetPath,final String outPath,final UnZipListener upZipListener,final Context context) {
        // The pool is created on the first call and reused afterwards; synchronization keeps two
        // first calls from each creating one.
        if (mZipPool == null) {
            mZipPool = FileActionThreadPool.newThreadPool(1);
        }
        //开启线程
        Runnable zipRunnable = new Runnable() {
            @Override
            public void run() {
                final boolean is = unZip(targetPath, outPath);
                // The listener is posted to the context's main looper, so it runs on the main
                // thread once extraction ends, whether it succeeded or not.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        upZipListener.onZipCall(is, outPath);
                    }
                });
            }
        };
        mZipPool.submit(zipRunnable);
    }

    public static synchronized boolean broadcastingUpExamZip(final ExamBean examBean,final String targetPath,final String outPath,final Context context) {
        boolean result = false;
        final String id = examBean.getAbbrTitle();
        final int i;
        if (examBean.getVersion() != null) {
            // With no version object, a successful run saves version 0.
            i = examBean.getVersion().getAndroid();
        } else {
            i = 0;
        }

        // Returns true only when a new job was queued; false means the same title is already being
        // extracted.
        if (!broadcastingQueueList.contains(id)) {
            broadcastingQueueList.add(id);
            asynchronousUnZip(targetPath, outPath, new UnZipListener() {
                @Override
                public void onZipCall(boolean b, String outPath) {
                    if (b){
                        ExamVersionUtil.saveVersion(context, id, i);
                    }
                    // The title is removed on failure too, so a later call can retry.
                    broadcastingQueueList.remove(id);
                    HandleMsg.handleMark("upExamZip2017.9.15",b,examBean,outPath);
                }
            },context);
            result = true;
        }

        return result;
    }

    public interface UnZipListener {
        void onZipCall(boolean b, String outPath);
    }

    public static boolean isExamUpZip(String abbrTitle){
        return broadcastingQueueList.contains(abbrTitle);
    }
}
