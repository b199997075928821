/*
 * Buffers arbitrary objects in a shared synchronized list and flushes them, as comma-terminated
 * toString text, to ca.txt in a "_ca_" directory, preferring external app storage over internal.
 * init must run before writeToFile, readFile, clear or getJson, since they reach the file through
 * the single instance and throw a NullPointerException without it. put flushes once more than two
 * objects are buffered, and getJson turns the file text into a JSON array string.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dy.rcp.util.SingleThread;
import com.google.gson.Gson;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CollectActionTool {

    public static CollectActionTool instance;

    public static CollectActionTool init(Context context) {
        if (instance == null) {
            instance = new CollectActionTool(context);
        }
        return instance;
    }

    protected Context mContext;

    private CollectActionTool(Context context) {
        mContext = context;
        String str;
        File dic = mContext.getExternalFilesDir(null);
        if (dic != null) {
            str = dic.getAbsolutePath() + File.separator + "_ca_";
        } else {
            str = mContext.getFilesDir().getAbsolutePath() + File.separator + "_ca_";
        }

        mDir = new File(str);
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
    }


    protected File mDir;
    public static Gson mGson;
    public static final List<Object> objs = Collections.synchronizedList(new LinkedList<Object>());

    public static void put(Object obj) {
        objs.add(obj);

        if (canWriteToFile()) {
            writeToFile();
        }
    }

    public static void writeToFile() {
        // Holding the list's lock makes the iteration, the write and the clear one step, so an
        // object added meanwhile waits and is not dropped by clear.
        synchronized (objs) {
            if (contentIsEmpty()) {
                return;
            }

            StringBuffer sb = new StringBuffer();
            for (Object obj : objs) {
                sb.append(obj.toString());
                sb.append(",");
            }
            CFileTool.writeFile(getInstance().getCollectFile(), sb.toString());

            objs.clear();
        }
    }

    public static void writeToFileAsync() {
        SingleThread.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CollectActionTool.writeToFile();
            }
        });
    }

    public static boolean contentIsEmpty() {
        return objs.isEmpty();
    }

    /**
     * True once the list holds three or more objects, so the third put triggers the flush.
     */
    public static boolean canWriteToFile() {
        // 超过2条写文件
        return !objs.isEmpty() && objs.size() > 2;
    }

    public static String readFile() {
        return CFileTool.readFile(getInstance().getCollectFile());
    }

    public static boolean clear() {
        return getInstance().getCollectFile().delete();
    }

    /**
     * 对从文件中读取到的字符串进行处理，修改成JSON格式使用
     */

    public static String changeFileStringToJsonArray(String s) {
        String str = null;
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        // Drops the final character, the trailing comma that writeToFile adds, and wraps the rest:
        // "a,b," becomes "[a,b]".
        str = s.substring(0, s.length() - 1);
        str = "[" + str + "]";
        return str;
    }

    public static String getJsonNow() {
        // Flushes buffered objects first so the returned JSON includes them.
        writeToFile();
        return getJson();
    }

    public static String getJson() {

        return changeFileStringToJsonArray(readFile());
    }

    public File getCollectFile() {
        String filePath = mDir.getAbsolutePath() + File.separator + "ca.txt";
        return new File(filePath);
    }

    public static Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    public static CollectActionTool getInstance() {
        return instance;
    }
}
