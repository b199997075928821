/*
 * Access-token reply with access and refresh tokens, openid, scope and unionid defaulting to
 * empty; expires_in is boxed and stays null when absent.
 */
package com.dy.aikexue.beans;

public class WXAccessTokenResp {
    public String access_token="";
    public Long expires_in;
    public String refresh_token="";
    public String openid="";
    public String scope="";
    public String unionid="";


}
