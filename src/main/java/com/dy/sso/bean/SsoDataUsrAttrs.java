package com.dy.sso.bean;

/**
 * An attribute of a user: its type (NAME, SUBJECT, GRADE, CONTACT for a teacher's authentication), value and
 * status.
 */
public class SsoDataUsrAttrs {
    public String type;
    public String val;
    public String status;
}
