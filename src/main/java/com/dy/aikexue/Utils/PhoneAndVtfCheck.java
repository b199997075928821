/*
 * Checks the phone and verification-code inputs and shows a SimpleDialog with the first problem
 * found. checkPhoneAndCode calls checkPhone first, so an invalid number stops before the code is
 * looked at.
 */
package com.dy.aikexue.Utils;

import android.content.Context;

import com.dy.aikexue.dialog.SimpleDialog;

public class PhoneAndVtfCheck {
  //1.电话检测
    public static boolean checkPhone(Context context,String phone){
        boolean checkF=false;
        if(phone.equals("")){
            SimpleDialog mSimpleDialog = new SimpleDialog(context, "请输入手机号码", false);
            mSimpleDialog.show();
          return checkF;
        }
        // Format validity is left entirely to PhoneFormatCheckUtils.isPhoneLegal.
        if (!PhoneFormatCheckUtils.isPhoneLegal(phone)) {
            SimpleDialog mSimpleDialog = new SimpleDialog(context, "请填写正确的手机号码", false);
            mSimpleDialog.show();
            return checkF;
        }
        checkF=true;
        return checkF;
    }
    //2.验证码检测
    public static boolean checkPhoneAndCode(Context context, String phone, String vtf){
        boolean checkF=false;
        if(!checkPhone(context,phone)){
            return checkF;
        }
        //验证码检测
        if(vtf.equals("")){
            SimpleDialog mSimpleDialog = new SimpleDialog(context, "请输入验证码", false);
            mSimpleDialog.show();
            return checkF;
        }
        checkF=true;
        return checkF;
    }

}
