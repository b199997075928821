/*
 * Coupon record read from a CRes response: deduction amount, linked notice id, and a validity
 * window in epoch milliseconds, since isOverdue compares it with System.currentTimeMillis; the two
 * token methods give the parser the generic type for one coupon or a list.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class CouponDetail extends CRes.BaseRes<CouponDetail> {


    public String status;
    //优惠券的抵扣金额
    public Float price;
    public String noticeID = "";
    //优惠劵的说明，可不填
    public String title = "";
    //创建时间
    public long createTime;
    //优惠券的开始使用时间
    public long startTime;
    public long lastTime;
    //优惠券的结束使用时间
    public long endTime;
    public String _id;

    @Override
    public TypeToken<CRes<CouponDetail>> createToken() {
        return new TypeToken<CRes<CouponDetail>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<CouponDetail>>> createTokenL() {
        return new TypeToken<CRes<List<CouponDetail>>>() {
        };
    }

    /**
     * True once the end time is reached and also while the start time has not yet passed; e.g.
     * start 1000, end 2000: now 1500 gives false, now 1000 or 2000 gives true.
     */
    public boolean isOverdue(){
        boolean eb = false;
        long curTime = System.currentTimeMillis();
        if(endTime - curTime <=0||curTime - startTime <=0){
            eb = true;
        }
        return eb;
    }

    public String getStatus() {
        return status;
    }
}
