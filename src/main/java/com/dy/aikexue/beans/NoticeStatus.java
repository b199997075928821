/*
 * Status record linking a notice id to an integer status and two timestamps, with every field
 * defaulting to empty or zero.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class NoticeStatus extends CRes.BaseRes<NoticeStatus> {
    public String nid = "";
    public int status = 0;
    public long createTime = 0;
    public long lastTime = 0;

    @Override
    public TypeToken<CRes<NoticeStatus>> createToken() {
        return new TypeToken<CRes<NoticeStatus>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<NoticeStatus>>> createTokenL() {
        return new TypeToken<CRes<List<NoticeStatus>>>() {
        };
    }
}
