package com.dy.aikexue.csdk.bean;

/**
 * An upload's reply: {"code":0,"data":"<url of the stored file>"}.
 */
public class ULoadBean {

    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
