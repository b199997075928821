package com.dy.aikexue.csdk.util;

import android.util.Log;

/**
 * 程序Log工具
 */
public class L {
    /**
     * 日志标签
     */
    public static final String TAG = "AKX_LOG";

    /**
     * 是否输出log
     *
     * @return
     */
    private static boolean isLog() {
        // Always true, so every method below writes to the log.
        return true;
    }

    /**
     * I:Information of [在 控制台输出信息]
     *
     * @param msg
     */
    public static void i(String tag, String msg) {
        // Only the two-argument e and wtf use their own levels. Every other method, including
        // e(msg), writes at info level, so a logcat filter on error level will not show them.
        if (isLog()) {
            Log.i(tag, msg);
        }
    }

    /**
     * I:Information of [在 控制台输出信息]
     *
     * @param msg
     */
    public static void i(String msg) {
        if (isLog()) {
            Log.i(TAG, msg);
        }
    }

    /**
     * E:Error [log报错内容]
     *
     * @param msg
     */
    public static void e(String tag, String msg) {
        if (isLog()) {
            Log.e(tag, msg);
        }
    }

    /**
     * E:Error [log报错内容]
     *
     * @param msg
     */
    public static void e(String msg) {
        if (isLog()) {
            Log.i(TAG, msg);
        }
    }

    /**
     * D:Debug [调试结果输出信息]
     *
     * @param msg
     */
    public static void d(String tag, String msg) {
        if (isLog()) {
            Log.i(tag, msg);
        }
    }

    /**
     * D:Debug [调试结果输出信息]
     *
     * @param msg
     */
    public static void d(String msg) {
        if (isLog()) {
            Log.i(TAG, msg);
        }
    }

    /**
     * V:详细的程序流程信息
     *
     * @param msg
     */
    public static void v(String tag, String msg) {
        if (isLog()) {
            Log.i(tag, msg);
        }
    }

    /**
     * V:详细的程序流程信息
     *
     * @param msg
     */
    public static void v(String msg) {
        if (isLog()) {
            Log.i(TAG, msg);
        }
    }

    /**
     * WTF[没有KEY输出值]
     *
     * @param msg
     */
    public static void wtf(String tag, String msg) {
        if (isLog()) {
            // Depending on system settings, Log.wtf may file a report or terminate the process.
            Log.wtf(tag, msg);
        }
    }

    /**
     * WTF[没有KEY输出值]
     *
     * @param msg
     */
    public static void wtf(String msg) {
        if (isLog()) {
            Log.i(TAG, msg);
        }
    }

}
