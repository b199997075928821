/*
 * Static helpers that format byte counts as megabytes, read a process name from /proc, read the
 * installed version name of a fixed package, and keep small values in SharedPreferences: per-exam
 * version numbers in the "ExamVersion" file, and login, purchase-click and push values in the
 * UserInfoKey file. Each setter writes with apply, so the write is asynchronous. Each getter
 * returns its default when the Context is null. TurnToPay reads the first-buy flag, the
 * WeChat-login flag and the user's phone to decide whether to show a one-time binding prompt
 * before opening the payment screen, and clears the first-buy flag when it shows that prompt.
 */
package com.dy.aikexue.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.activity.BindPhoneNumberActivity;
import com.dy.aikexue.activity.PayComfirmActivity;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.model.UserModel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;

import org.apache.http.util.TextUtils;

public class Utils {
    private static final String PublicInfoKey = "PublicInfoKey";
    /**
     * Name of the preferences file shared by the WeChat-login, first-buy-click, push register id,
     * push tags and registration flags below.
     */
    private static final String UserInfoKey = "UserInfoKey";
    private static final String CouponKey = "CouponKey";
    /**
     * Package whose PackageInfo getAppVersionName looks up, rather than the calling Context's own
     * package.
     */
    private static final String pgName = "com.dy.aikexue";
    private static final String JPushRegisterId = "JPushRegisterId";
    private static final String JPushTag = "JPushTag";
    /**
     * 大小单位转换
     */
    public  static String changeSizeToMB(int mSize){
        // Negative sizes keep this two-decimal text, while sizes that round to zero come out as
        // "0.0MB" from Double.toString below.
        String text= "0.00MB";;
        if(mSize<0){
            text="0.00MB";
        }else{
            // Bytes to megabytes by two divisions by 1024, e.g. 1572864 gives 1.5 and the text
            // "1.5MB", since Double.toString drops trailing zeros.
            double mDouble = mSize/1024.0/1024.0;
            // Rounds half up to two decimals, e.g. 5242 bytes is about 0.004999 MB, which becomes
            // 0.0.
            double size= new BigDecimal(mDouble).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
            if(size <0)
                text="0.00MB";
            else{
                text = Double.toString(size) + "MB";
            }
        }

        return text;
    }

    /**
     * 保存考试 对应的 版本信息
     */
    public static  void setVersion(Context ct,String pExamId,int pVersion){
        if(ct == null)  return;
        if(pExamId == null || pExamId.length() < 0 || pExamId.isEmpty()) return;
        // Negative versions are not stored, so the -1 that getVersion returns always means that
        // nothing was saved.
        if(pVersion <0) return;

        SharedPreferences sp = ct.getSharedPreferences("ExamVersion", 0);
        SharedPreferences.Editor editor = sp.edit();
        // The exam id itself is the key, so saving the same id again overwrites the earlier
        // version.
        editor.putInt(pExamId, pVersion);
        editor.apply();
    }

    /**
     * 获取考试 对应的 版本信息，如果找不到则返回-1
     *
     */
    public static int getVersion(Context ct, String pExamId){
        if(ct == null)  return -1;
        if(pExamId == null || pExamId.length() < 0 || pExamId.isEmpty()) return -1;

        SharedPreferences sp = ct.getSharedPreferences("ExamVersion", 0);
        // Returns -1 for any exam id that setVersion never stored.
        return sp.getInt(pExamId, -1);
    }

    /**
     * Returns the first line of /proc/<pid>/cmdline, or null if the file can't be read or is
     * empty.
     */
    public static String getProcessName(final int pid) {
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim removes every leading and trailing char up to U+0020, which also strips the
                // NUL bytes that pad cmdline.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (cmdlineReader != null) {
                    cmdlineReader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /*
    * 保存登录方式是微信还是手机
    * */
    public static void setIsLoginWeChat(Context ct, boolean isLoginWeChat){
        if(ct == null)
            return;
        SharedPreferences sp = ct.getSharedPreferences(UserInfoKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Read back by getIsLoginWeChat, and used by TurnToPay to count a WeChat login as logged
        // in.
        edit.putBoolean("isLoginWeChat", isLoginWeChat);
        edit.apply();
    }

    public static boolean getIsLoginWeChat(Context ct){
        boolean isLoginWeChat = false;
        if(ct == null)
            return isLoginWeChat;
        SharedPreferences sp = ct.getSharedPreferences(UserInfoKey, Context.MODE_PRIVATE);

        isLoginWeChat = sp.getBoolean("isLoginWeChat", false);
        return isLoginWeChat;
    }

    /*
    * 保存是否点击过购买按钮
    * */
    public static void setIsClickBuyBtnFirst(Context ct, boolean isClickBuyBtnFirst){
        if(ct == null)
            return;

        SharedPreferences sp = ct.getSharedPreferences(UserInfoKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isClickBuyBtnFirst", isClickBuyBtnFirst);
        edit.apply();
    }

    public static boolean getIsClickBuyBtnFirst(Context ct){
        boolean isClickBuyBtnFirst = false;
        if(ct == null)
            return isClickBuyBtnFirst;

        SharedPreferences sp = ct.getSharedPreferences(UserInfoKey, Context.MODE_PRIVATE);
        // Defaults to true, unlike the other flags, so a user who has never tapped buy counts as
        // tapping for the first time.
        isClickBuyBtnFirst = sp.getBoolean("isClickBuyBtnFirst", true);

        return isClickBuyBtnFirst;
    }
    /**
     * 统一处理跳转支付界面
     * @param myExamBean 试卷或课包详情
     * @param quantity 课程包的数量
     */

    public static void TurnToPay(final Context ctx, myExamBean myExamBean, int quantity) {
        // Returns silently if the exam, its Id, the Context or the UserModel instance is missing.
        if (null == myExamBean || TextUtils.isEmpty(myExamBean.Id) || null == ctx || null == UserModel.getInstance())
            return;

        Intent intent = new Intent(ctx, PayComfirmActivity.class);
        ExamOrderBean mExamOrderBean;
        // A positive quantity uses the course-package constructor; zero or a negative value builds
        // a plain single order.
        if(quantity > 0){
            mExamOrderBean=new ExamOrderBean(myExamBean.Id,quantity,myExamBean);
        }else{
            mExamOrderBean=new ExamOrderBean(myExamBean.Id,myExamBean);
        }
        // The order travels to the payment screen as the "exam_order_data" extra.
        intent.putExtra("exam_order_data"  ,mExamOrderBean);

        boolean isShowLoginTip = false; // 是否显示未登录提示框
        //第一次点击购买按钮 并且没有登录
        if(getIsClickBuyBtnFirst(ctx) && UserModel.getInstance().getPhone().isEmpty() && !getIsLoginWeChat(ctx)) {
            isShowLoginTip = true;
        }

        // ctx must be an Activity for this cast; the payment screen is started with request code
        // 100 so its result returns to the caller.
        if(!isShowLoginTip) { //已登录 或 不是第一次点击购买按钮
           ((Activity)ctx).startActivityForResult(intent,100);
        } else {
            //设置第一次点击购买按钮之后，就设为false, 以后就不显示了
            setIsClickBuyBtnFirst(ctx, false);
            // The flag is cleared before the dialog appears, so later calls skip the prompt even
            // if this dialog is dismissed without a choice.
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage("绑定手机或登录才可同步您的购买记录到其他设备哦");
            builder.setTitle("提示");
            // The positive button continues to payment with the same intent built above.
            builder.setPositiveButton("暂不绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((Activity) ctx).startActivityForResult(intent, 100);
                }
            });
            // The negative button opens phone binding with a plain startActivity, and payment is
            // not started.
            builder.setNegativeButton("去绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(ctx, BindPhoneNumberActivity.class);
                    ctx.startActivity(intent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }



    /*
* 保存极光推送的注册id
* */
    public static void setJPushRegisterId(String mRegisterId, Context ct){
        // An empty id is ignored, so the previously stored id stays.
        if(TextUtils.isEmpty(mRegisterId) || null == ct)
            return;
        SharedPreferences sp = ct.getSharedPreferences(UserInfoKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(JPushRegisterId, mRegisterId);
        edit.apply();
    }

    public static String getJPushRegisterId(Context ct){
        String JPushRegisterId = "";
        if(null != ct){   //Context 不为空时获取存储的推送注册id，否则为空
            SharedPreferences sp = ct.getSharedPreferences(UserInfoKey, Context.MODE_PRIVATE);
            // Qualified with Utils because the local variable hides the key constant of the same
            // name.
            JPushRegisterId = sp.getString(Utils.JPushRegisterId,"");
        }
        return JPushRegisterId;
    }
    /*
  * 是否已注册：存在本地的userInfo里，初始值为false
  * */
    public static void setIsRegNoticRelation(Context ct, boolean IsRegNoticRelation){
        if(ct == null)
            return;
        SharedPreferences sp = ct.getSharedPreferences(UserInfoKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("IsRegisterNoticRelation", IsRegNoticRelation);
        edit.apply();
    }

    public static boolean getIsRegNoticRelation(Context ct){
        boolean isLoginWeChat = false;
        if(ct == null)
            return isLoginWeChat;
        SharedPreferences sp = ct.getSharedPreferences(UserInfoKey, Context.MODE_PRIVATE);

        // Defaults to false until setIsRegNoticRelation stores true.
        isLoginWeChat = sp.getBoolean("IsRegisterNoticRelation", false);
        return isLoginWeChat;
    }

    /*
* 保存极光推送的Tags
* */
    public static void setJPushTags(Context ct, String tags){
        // Null Context or empty tags leave the stored tags unchanged.
        if(null == ct || TextUtils.isEmpty(tags))
            return;
        SharedPreferences sp = ct.getSharedPreferences(UserInfoKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(JPushTag, tags);
        BaseApp.mlog("--JPushTags-", tags);
        edit.apply();
    }

    public static String getJPushTags(Context ct){
        String tags = "";
        if(null != ct){
            SharedPreferences sp = ct.getSharedPreferences(UserInfoKey, Context.MODE_PRIVATE);
            tags = sp.getString(JPushTag,"");
        }
        return tags;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            // Flags 0 requests only the basic PackageInfo, which includes versionName.
            PackageInfo pi = pm.getPackageInfo(pgName, 0);
            versionName = pi.versionName;
            // A null versionName is normalised to "", so callers can test with isEmpty.
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


}
