/*
 * Detail of an exam package in a CRes response, with paired price and favor values, cover image,
 * screenshots, version and resource URL; it is Serializable, so VersionType and ResUrl must also
 * be serializable for Java serialization of an instance to succeed.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class ExamDetailBean extends CRes.BaseRes<ExamDetailBean> implements Serializable{
    public String type;
    public float favor;
    public float favorCommon;
    public float price;
    public float priceCommon;
    public String image;
    public String desc;
    public int examCount;
    public int size;
    public String[] screenshots;
    public String _id;
    public String title;
    public String abbrTitle;

    public VersionType version;
    public ResUrl resUrl;


    /**
     * The empty anonymous subclass keeps the generic argument available to Gson at runtime;
     * createTokenL does the same for a list payload.
     */
    @Override
    public TypeToken<CRes<ExamDetailBean>> createToken() {
        return new TypeToken<CRes<ExamDetailBean>>(){};
    }

    @Override
    public TypeToken<CRes<List<ExamDetailBean>>> createTokenL() {
        return new TypeToken<CRes<List<ExamDetailBean>>>(){};
    }
}
