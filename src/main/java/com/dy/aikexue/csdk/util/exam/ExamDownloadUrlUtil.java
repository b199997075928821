/*
 * Keeps a static map from exam id to URL; putting an id again replaces its URL, and an unknown id
 * gives null.
 */
package com.dy.aikexue.csdk.util.exam;

import java.util.HashMap;
import java.util.Map;

public class ExamDownloadUrlUtil {
    
    private static Map<String, String> urls = new HashMap<>();
    
    public static void putExamUrl(String eid,String url) {
        urls.put(eid,url);
    }
    
    public static String getExamUrl(String eid) {
        return urls.get(eid);
    }
}
