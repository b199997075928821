/*
 * Finds the name of the current process by scanning the running app processes for the entry whose
 * pid equals this process's pid.
 */
package com.dy.aikexue.csdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

/**
 * 进程操作工具
 */

public class ProcessUtil {

    /**
     * 获取进程名称
     */
    public static String getProcessName(Context context) {
        String processName = null;

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        // The system may return no list; the method then returns null, as it also does when no
        // entry matches.
        if (l == null) {
            return processName;
        }

        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        while(i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if(info.pid == android.os.Process.myPid()) {
                // A matching entry with no name is skipped and the scan goes on.
                if( info.processName != null ){
                    processName = info.processName;
                    break;
                }
            }
        }

        return processName;
    }


}
