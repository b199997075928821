package com.dy.aikexue.csdk.util;

import android.os.Handler;
import android.os.Looper;

import com.aldeza.file.pool.FileActionThreadPool;
import com.aldeza.handle.action.HandleMsg;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.help.MarkList;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * MD5 of strings and files: 32 lower-case hex digits, the form the server's md5 fields use.
 */
public class MD5Util {

    private static ExecutorService mMd5Pool;
    //正在校验的考试(abbrTitle)
    private static List<String> broadcastingQueueList = new ArrayList<>();

    public interface Md5CallListener {
        void md5(String MD5);
    }

    public static String encodeStrByMd5(String src) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The file's MD5, or "" when it can't be read.
     */
    public static String encodeFileByMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Computes the file's MD5 on the MD5 thread; the listener gets it on the main thread.
     */
    public static synchronized void asynchronousEncodeFileByMd5(final String path, final Md5CallListener listener) {
        if (mMd5Pool == null) {
            mMd5Pool = FileActionThreadPool.newThreadPool(1);
        }
        mMd5Pool.submit(new Runnable() {
            @Override
            public void run() {
                final String md5 = encodeFileByMd5(path);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.md5(md5);
                    }
                });
            }
        });
    }

    /**
     * Checks a downloaded exam package once per abbrTitle at a time, then posts
     * {@link MarkList#MARK_CALCULATION_MD5}(exam, md5, path).
     */
    public static synchronized void broadcastingEncodeFileByMd5(final ExamBean exam, final String path) {
        final String id = exam.getAbbrTitle();
        if (broadcastingQueueList.contains(id)) {
            return;
        }
        broadcastingQueueList.add(id);
        asynchronousEncodeFileByMd5(path, new Md5CallListener() {
            @Override
            public void md5(String MD5) {
                broadcastingQueueList.remove(id);
                HandleMsg.handleMark(MarkList.MARK_CALCULATION_MD5, exam, MD5, path);
            }
        });
    }

    /**
     * True while the exam's package is being checked.
     */
    public static boolean isEncodeFileByMd5(String abbrTitle) {
        return broadcastingQueueList.contains(abbrTitle);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
