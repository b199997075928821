/*
 * Formats a byte count with the largest fitting unit, dividing by 1024 at each step and
 * truncating, so 1536 gives "1KB" and a terabyte or more still shows in GB.
 */
package com.dy.aikexue.csdk.util;

/**
 * 内存大小计算工具类
 *
 */

public class MemoryUtil {
    /**
     * 格式化单位
     * @return
     */
    public static String formatSize(long size){
        if (size < 1024) {
            return size + "B";
        }

        long kiloByte = size / 1024;
        if (kiloByte < 1024) {
            return kiloByte + "KB";
        }

        long megaByte = kiloByte / 1024;
        if (megaByte < 1024) {
            return megaByte + "MB";
        }

        long gigaByte = megaByte / 1024;
        return gigaByte + "GB";
    }
}
