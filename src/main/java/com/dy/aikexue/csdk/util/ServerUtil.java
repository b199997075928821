/*
 * Server request helpers: a per-install identifier kept in memory and in preferences, an MD5
 * signature for the phone code request, and the stored time of the last code send.
 */
package com.dy.aikexue.csdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 服务器助手
 */
public class ServerUtil {
    public static String SIGNATURE_CODE = "YOUR_SIGNATURE_CODE";

    private static String PHONE_MARK;

    /**
     * 生成标识符唯一性标识
     * @return
     */
    public static String getMark(Context context){
        // Checked in this order: the static copy, then the "phoneMark" preferences, and only if
        // both are empty a new random UUID, which is committed so later launches reuse it.
        if (!TextUtils.isEmpty(PHONE_MARK)){
            return PHONE_MARK;
        }
        SharedPreferences share = context.getSharedPreferences("phoneMark",Context.MODE_PRIVATE);
        PHONE_MARK = share.getString("mark","");

        if (TextUtils.isEmpty(PHONE_MARK)){
            PHONE_MARK = UUID.randomUUID().toString();
            share.edit().putString("mark",PHONE_MARK).commit();
        }
        return PHONE_MARK;
    }

    /**
     * 验证码签名
     * @return
     */
    public static String phoneCodeSign(String mobile,String types){

        // The digest depends on this exact field order and layout; a null mobile or types becomes
        // the text "null" in the signed string.
        String src = "key="+SIGNATURE_CODE+"&mobile="+mobile+"&types="+types;
        String sign = MD5Util.encodeStrByMd5(src);
        return sign;
    }

    /**
     * 保存发送验证码的时间
     */
    public static void saveSendPhoneCodeTime(Context context,long time){
        if (context == null){
            return;
        }
        SharedPreferences shared = context.getSharedPreferences("phoneCode",Context.MODE_PRIVATE);
        shared.edit().putLong("code",time).commit();
    }

    /**
     * 获取发送验证码的时间
     */
    public static long getSendPhoneCodeTime(Context context){
        if (context == null){
            return 0;
        }
        SharedPreferences shared = context.getSharedPreferences("phoneCode",Context.MODE_PRIVATE);
        // Returns 0 when no time was ever saved or when the context is null.
        return shared.getLong("code",0);
    }
}
