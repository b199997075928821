/*
 * Holds a description text and a list of image strings; the constructor turns a null description
 * into "", but setDes stores whatever it is given, null included.
 */
package com.dy.aikexue.csdk.bean;

import java.util.List;

public class DetailDescriptionBean {

    private String des;
    private List<String> imgs;

    public DetailDescriptionBean(String des, List<String> imgs) {
        this.des = des == null ? "" : des;
        this.imgs = imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
