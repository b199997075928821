/*
 * Wraps a list of Notice objects so a notice list response is parsed through the same CRes token
 * mechanism as the other beans.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class NoticeListsData extends CRes.BaseRes<NoticeListsData> {
    /**
     * Stays null, not empty, if the response has no list.
     */
    public List<Notice> noticeList;

    @Override
    public TypeToken<CRes<NoticeListsData>> createToken() {
        return new TypeToken<CRes<NoticeListsData>>(){};
    }

    @Override
    public TypeToken<CRes<List<NoticeListsData>>> createTokenL() {
        return new TypeToken<CRes<List<NoticeListsData>>>(){};
    }
}
