/*
 * Plain mutable holder with no checks: both fields stay null until their setters run, and the
 * getters return whatever was last set.
 */
package com.dy.sso.bean;

/**
 * A login's outcome: its token and user.
 */
public class SSOHTTP {
    private String token;
    private SsoDataUsr usr;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public SsoDataUsr getUsr() {
        return usr;
    }

    public void setUsr(SsoDataUsr usr) {
        this.usr = usr;
    }
}
