/*
 * Base for a signed-in user session. Subclasses carry out the login, code login, restart and
 * user-switch flows and hand the resulting user data to setUsr, which keeps it in mData. The
 * public getters read that shared field. getUsr falls back to a new empty object, and getUid and
 * getNickName fall back to an empty string, whenever the field or a nested part is null.
 */
package com.dy.aikexue.csdk.sso.itf;

import android.app.Activity;
import android.text.TextUtils;

import com.aldeza.handle.action.HandleMsg;
import com.dy.aikexue.csdk.bean.LoginBean;

public abstract class SSOItf {
    /**
     * Null until setUsr runs; every getter below checks it before use.
     */
    protected LoginBean.Data mData;

    /**
     * 更新用户数据
     *
     * @param mData
     */
    protected void setUsr(LoginBean.Data mData) {
        this.mData = mData;
        HandleMsg.handleMark("setUsrData2017.9.22");
    }

    /**
     * update usr info data
     *
     * @param mData
     */
    public abstract void updateUsrInfo(LoginBean.Data mData);

    /**
     * switch usr
     *
     * @param mData
     */
    public abstract void switchUsr(LoginBean.Data mData);

    /**
     * 登录
     */
    public abstract void login(boolean isAutoLogin);

    /**
     * code login
     *
     * @param code        授权code
     * @param refresh_tok 刷新code
     */
    public abstract void codeLogin(Activity context, String code, String refresh_tok);

    public abstract void restartLogin(Activity activity);

    /**
     * 返回用户数据
     *
     * @return
     */
    public LoginBean.Data getUsr() {
        if (mData == null) {
            // A fresh empty object is built on each call, so changes made to it are not kept in
            // this instance.
            return new LoginBean.Data();
        }
        return mData;
    }

    /**
     * 返回用户令牌
     *
     * @return
     */
    public String getToke() {
        if (mData != null) {
            // This can still return null when the stored data has no token; only missing data maps
            // to an empty string.
            return mData.getToken();
        }
        return "";
    }

    /**
     * 返回用户ID
     *
     * @return
     */
    public String getUid() {
        if (mData == null || mData.getUsr() == null) {
            return "";
        }
        return mData.getUsr().getId() == null ? "" : mData.getUsr().getId();
    }

    /**
     * 是否已经登录
     *
     * @return
     */
    public boolean isLogin() {
        // A user counts as logged in only when data exists and its token is neither null nor
        // empty.
        if (mData != null && !TextUtils.isEmpty(mData.getToken())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否登录错误信息
     *
     * @return
     */
    public abstract boolean isLoginError();

    /**
     * 获取昵称
     *
     * @return
     */
    public String getNickName() {
        if (mData != null && mData.getUsr() != null
                && mData.getUsr().getAttrs() != null
                && mData.getUsr().getAttrs().getBasic() != null) {
            return mData.getUsr().getAttrs().getBasic().getNickName() == null ? "" : mData.getUsr().getAttrs().getBasic().getNickName();
        } else {
            return "";
        }
    }
}
