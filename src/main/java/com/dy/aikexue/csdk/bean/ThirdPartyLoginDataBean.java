/*
 * Holds WeChat's OAuth token reply. The field names keep the reply's snake_case keys so that they
 * match, and the class has only getters.
 */
package com.dy.aikexue.csdk.bean;

/**
 * WeChat's OAuth reply: {"openid":"...","access_token":"...","unionid":"..."}.
 */
public class ThirdPartyLoginDataBean {

    private String openid;
    private String access_token;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getUnionid() {
        return unionid;
    }
}
