/*
 * String keys for storing the user's fields, one constant per value such as id, token and login
 * time, with USERDATA and USER_DB sharing one value.
 */
package com.dy.aikexue.beans;

public class UserData {
    public static final String USERDATA = "userData";
    /**
     * Alias of USERDATA, so both constants are the same string.
     */
    public static final String USER_DB = USERDATA;
    public static final String ID = "id";
    public static final String ACCOUNT = "account";
    public static final String PWD = "pwd";
    public static final String HEAD = "head";
    public static final String SEX = "sex";
    public static final String NICKNAME = "nickname";
    public static final String BIRTHDAY = "birthday";
    public static final String TOKEN = "token";
    public static final String PHONE = "phone";
    public static final String ISANONYMOUS = "isAnonymous";
    public static final String LOGIN_TIME = "logintime";
}
