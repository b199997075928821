/*
 * Static facade that forwards login and user queries to one SSOItf instance, which init creates,
 * or login creates lazily with BaseApp.app and mHost. Only isLogin, getToken and login check for a
 * missing instance, so the other methods expect init or login to have run first. isTourists and
 * getUsrPhoto derive their answers from the LoginBean.Data returned by getUsrData.
 */
package com.dy.aikexue.csdk.sso;

import android.app.Activity;
import android.content.Context;

import com.dy.aikexue.csdk.base.app.BaseApp;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.sso.impl.sso.SSOImpl;
import com.dy.aikexue.csdk.sso.itf.SSOItf;

/**
 * 类说明：单点登陆系统的入口，该插件主要功能包括：注册，登陆，
 * 密码修改，获取用户信息等。需要该插件的项目在引入插件后，优先
 * 调用init方法。
 */
public class SSO {

    //存储SSO插件对象引用
    private static SSOItf mSSO;
    /**
     * Default host that login passes to init when init was not called first. The host also becomes
     * the suffix of the database table names.
     */
    public static String  mHost="dev";

    /**
     * 根据调用者的参数来设置域前缀
     * @param context   上下文引用
     */
    public static void init(Context context,String host){
         // Each call builds a new SSOImpl, but LUDB and LIDB are singletons, so the table suffix
         // stays the host from the first call in the process.
         mSSO=new SSOImpl(context,host);
    }

    /**
     * 判断用户是否登录了
     * @return
     */
    public static boolean isLogin(){
        if(mSSO==null){
            return false;
        }
        return mSSO.isLogin();
    }

    /**
     * 如果没有登陆，进行自动登陆
     */
    public static void login(){
        if(mSSO==null){
            // Lazy setup lets login work without an explicit init, using the default host.
            init(BaseApp.app,mHost);
        }
        // false lets a locally cached user be reused; otherwise the implementation migrates legacy
        // data or registers a new account.
        mSSO.login(false);
    }
    /**
     * 是否登陆错误
     * @return
     */
    public static boolean  isLoginError(){
        return mSSO.isLoginError();
    }

    /**
     * 获取用户昵称
     * @return
     */
    public static String getNickName(){
        return mSSO.getNickName();
    }

    /**
     * 获取用户信息
     * @return
     */
    public static LoginBean.Data getUsrData(){
        return mSSO.getUsr();
    }

    /**
     * 获取Token
     * @return
     */
    public static String  getToken(){
        if(mSSO==null){
            return "";
        }
        return mSSO.getToke();
    }

    /**
     * 获取UID
     * @return
     */
    public static String getUid(){
        return mSSO.getUid();
    }

    /**
     * 强制登陆新用户
     */
    public static void loginNewUsr(){
        // true skips the cached user and goes to legacy migration or automatic registration,
        // unless a registration request is already running.
        mSSO.login(true);
    }

    /**
     * 验证码登陆
     * @param activity
     * @param mobile
     * @param code
     */
    public static void codeLogin(Activity  activity,String mobile,String code){
        mSSO.codeLogin(activity,mobile,code);
    }

    /**
     * 重新登陆
     * @param activity
     */
    public static void  restartLogin(Activity activity){
        mSSO.restartLogin(activity);
    }

    /**
     * 更新用户信息
     * @param data
     */
    public static void updateUsrInfo(LoginBean.Data data){
        mSSO.updateUsrInfo(data);
    }

    /**
     * 切换用户
     * @param data
     */
    public static void switchUsr(LoginBean.Data data){
        mSSO.switchUsr(data);
    }

    /**
     * 是否游客（既未绑定手机也未绑定微信）
     * @return
     */
    public static boolean isTourists(){
        // A user with neither a phone nor WeChat bound counts as a tourist; for example,
        // isBindPhone false and isBindWx true gives false.
        return !getUsrData().isBindPhone() && !getUsrData().isBindWx();
    }

    /**
     * 获取用户头像地址，没有时为""
     * @return
     */
    public static String getUsrPhoto(){
        LoginBean.Data data = getUsrData();
        // Each link of the chain is checked, so a partly filled profile yields "" instead of
        // throwing.
        if (data.getUsr() != null && data.getUsr().getAttrs() != null && data.getUsr().getAttrs().getBasic() != null
                && data.getUsr().getAttrs().getBasic().getAvatar() != null) {
            return data.getUsr().getAttrs().getBasic().getAvatar();
        }
        return "";
    }

}
