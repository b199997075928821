package com.dy.aikexue.csdk.util;

import android.text.TextUtils;

/**
 * 服务器返回消息处理
 */
public class MsgUtil {

    /**
     * 解析服务器返回message
     *
     * @param code
     * @param msg
     * @return
     */
    public static String getDataGetMsg(int code, String msg) {
        // code is not used. A null or empty msg becomes "".
        return TextUtils.isEmpty(msg) ? "" : msg;
    }
}
