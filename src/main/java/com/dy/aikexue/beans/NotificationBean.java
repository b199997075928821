/*
 * Notification built locally through one of two constructors and also usable as a CRes payload; it
 * is Serializable and gives each field a default that the constructors partly overwrite.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import org.cny.awf.net.http.cres.CRes;

/**
 * Without a no-argument constructor, Gson creates instances without running field initializers, so
 * fields absent from parsed JSON come out null or zero instead of these defaults.
 */
public class NotificationBean extends CRes.BaseRes<NotificationBean> implements Serializable {
    public String tid = "";
    public String type_title = "";
    public String contentKey = "";
    public String content = "";
    public String title = "";
    public String img = "";
    public long createTime = 0l;
    public String imageUrl = "";
    /**
     * Both constructors assign this, so -1 is replaced whenever an instance is built through them.
     */
    public int notiType = -1;
    public String rediretUri = "";

    /**
     * Leaves contentKey, type_title and img at their empty defaults.
     */
    public NotificationBean(String tid, String content, String title, long createTime, String imageUrl, String rediretUri, int notiType) {
        this.tid = tid;
        this.content = content;
        this.title = title;
        this.createTime = createTime;
        this.imageUrl = imageUrl;
        this.rediretUri = rediretUri;
        this.notiType = notiType;
    }

    /**
     * Same as the shorter constructor plus contentKey; type_title and img are still left empty.
     */
    public NotificationBean(String tid, String contentKey, String content, String title, long createTime, String imageUrl, String rediretUri, int notiType) {
        this.tid = tid;
        this.contentKey = contentKey;
        this.content = content;
        this.title = title;
        this.createTime = createTime;
        this.imageUrl = imageUrl;
        this.rediretUri = rediretUri;
        this.notiType = notiType;
    }

    @Override
    public TypeToken<CRes<NotificationBean>> createToken() {
        return new TypeToken<CRes<NotificationBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<NotificationBean>>> createTokenL() {
        return new TypeToken<CRes<List<NotificationBean>>>() {
        };
    }

}
