/*
 * Holds one package entry of the version map, with a getter and a setter for each of its three
 * fields.
 */
package com.dy.aikexue.csdk.bean;

import java.util.List;

/**
 * One package of the game-version map: {"version":1,"sizes":[3.5],"md5":"..."} (sizes in MB).
 */
public class CocosVersionBean {

    private int version;
    /**
     * A list, so a single package can carry several sizes.
     */
    private List<Float> sizes;
    private String md5;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<Float> getSizes() {
        return sizes;
    }

    public void setSizes(List<Float> sizes) {
        this.sizes = sizes;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
