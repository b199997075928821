/*
 * One notice item in a CRes response, optionally carrying a CouponDetail; strings default to empty
 * and numbers to zero, so JSON lacking those keys leaves these values rather than nulls.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class Notice extends CRes.BaseRes<Notice> {
    /**
     * Null when the notice has no coupon; redirectURL and typeID also have no defaults.
     */
    public CouponDetail coupon;
    public String _id = "";
    public String contentImage = "";
    public String contentIntro = "";
    public String contentKey = "";
    public String contentTitle = "";
    public long createTime = 0;
    public int status = 0;
    public int typeID;
    public String redirectURL;
    @Override
    public TypeToken<CRes<Notice>> createToken() {
        return new TypeToken<CRes<Notice>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<Notice>>> createTokenL() {
        return new TypeToken<CRes<List<Notice>>>() {
        };
    }
}
