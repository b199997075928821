package com.dy.sdk.utils;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Where each video was left: a JSON map of video URL to position (ms), kept in a file.
 */
public class CVideoRecordUtil {
    private static CVideoRecordUtil instance;

    public static synchronized CVideoRecordUtil getInstance() {
        if (instance == null) {
            instance = new CVideoRecordUtil();
        }
        return instance;
    }

    private Map<String, Integer> read(String path) {
        String text = CFileTool.getTxtFileContent(path);
        Map<String, Integer> map = text == null ? null
                : GsonUtil.<Map<String, Integer>>fromJson(text, new TypeToken<Map<String, Integer>>() {
        }.getType());
        return map != null ? map : new HashMap<String, Integer>();
    }

    /** The position saved for url in the file at path, 0 when there is none. */
    public synchronized int getLocalVideoRecord(String path, String url) {
        Integer pos = new File(path).isFile() ? read(path).get(url) : null;
        return pos != null ? pos : 0;
    }

    public synchronized void saveVideoRecord(String path, String url, int position) {
        Map<String, Integer> map = read(path);
        map.put(url, position);
        try {
            CFileTool.saveTxtToFile(GsonUtil.toJson(map), path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
