package com.dy.imsa.bean;

/** An attribute of a user, as sso gives it ({@link com.dy.sso.bean.SsoDataUsrAttrs}). */
public class SsoDataUsrAttrs extends com.dy.sso.bean.SsoDataUsrAttrs {
}
