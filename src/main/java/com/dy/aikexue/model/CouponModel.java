/*
 * Keeps one shared cache of the user's coupons, split into an unused list and a used list, plus
 * the coupon currently selected. updateCoupons fetches the coupons over HTTP with the caller's uid
 * and token, rebuilds both lists from each coupon's status, reorders the unused list and reports
 * through OnUpdateCoupons. The other methods read or edit that cache, so their results reflect the
 * last successful fetch plus local edits such as addOneToTop.
 */
package com.dy.aikexue.model;

import android.text.TextUtils;

import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.app.BaseApp;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.csdk.bean.CouponBean.DataBean.CouponsBean;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class CouponModel {
    private List<CouponsBean> mUnuseCouponList = new ArrayList<>();
    private List<CouponsBean> mUsedCouponList = new ArrayList<>();
    private CouponsBean mSelectedCoupon = null;//选中优惠券

    /**
     * Created by getInstance on its first call; every caller then shares this one object and its
     * lists.
     */
    private static CouponModel instance = null;

    public static CouponModel getInstance(){
        if (instance == null) {
            instance = new CouponModel();
        }
        return instance;
    }

    /**
     * 拉取我的优惠券
     * @param onUpdated
     * @param token
     * @param id
     */
    public void updateCoupons(final OnUpdateCoupons onUpdated, String token, String id){
        // Both values go into the query string, so an empty one stops the call before any request.
        // onUpdated must not be null, since every path calls it.
        if(TextUtils.isEmpty(token) || TextUtils.isEmpty(id)){
            BaseApp.mlog("token is null");
            onUpdated.onArgError();
            return;
        }

        String url = AKXApiServer.getDomain("akx") +
                "usr/api/listMyCoupon?isOnlyValid=0&sortBy=2&";
        String baseurlParam = "uid=" + id +
                "&token=" + token;
        url = url + baseurlParam;

        H.doGet(url, new CRes.HResCallback<CouponBean.DataBean>(CouponBean.DataBean.class) {
            @Override
            public void onError(CBase action, CRes<CouponBean.DataBean> res, Throwable tr) throws Exception {
                onUpdated.onUpdateFail();
            }

            @Override
            public void onSuccess(CBase action, HResp hResp, CRes<CouponBean.DataBean> res) throws Exception {
                if (res.code == 0) {
                    CouponBean.DataBean cb = res.data;
                    if (null != cb && null != cb.getCoupons()) {
                        // The lists are cleared only once a coupon list has arrived, so a failed
                        // or empty response leaves the previous cache as it was. Status NORMAL
                        // means unused; every other status, null included, goes to the used list.
                        mUnuseCouponList.clear();
                        mUsedCouponList.clear();
                        for (CouponsBean d :
                                cb.getCoupons()) {
                            if ("NORMAL".equals(d.getStatus())) {
                                mUnuseCouponList.add(d);
                            } else {
                                mUsedCouponList.add(d);
                            }
                        }
                        sortUnuseCouponList();
                        onUpdated.onUpdateSuccess();
                    } else {
                        onUpdated.onUpdateFail();
                    }
                } else {
                    if (res.code == 301) {
                        onUpdated.onTokenOverdue();
                    } else {
                        onUpdated.onUpdateFail();
                    }
                }
            }
        });
    }

    public void deleteSelectedCoupon() {
        if (null != mSelectedCoupon) {
            // Removal relies on CouponsBean equality. The selection itself is left set.
            mUnuseCouponList.remove(mSelectedCoupon);
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller change the cache.
     */
    public List<CouponsBean> getUnuseCouponList() {
        return mUnuseCouponList;
    }

    public int getValidCouponCount() {
        int res = 0;
        for (CouponsBean d :
                mUnuseCouponList) {
            if (!d.isOverdue()) {
                res++;
            }
        }
        return res;
    }

    /**
     * Checks the used list only; a null or empty eid returns false without scanning.
     */
    public boolean isCouponUsed(String eid) {
        if (!TextUtils.isEmpty(eid)) {
            for (CouponsBean d : mUsedCouponList) {
                if (d.get_id().equals(eid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 对未使用的优惠卷列表排序
     */
    private void sortUnuseCouponList(){
        // Rebuilds the unused list as all non-overdue coupons in their original order, then at
        // most 20 overdue ones; further overdue coupons are dropped. Example: 3 valid and 25
        // overdue coupons become 23 entries, the 3 valid ones followed by the first 20 overdue
        // ones.
        List<CouponsBean> temp = new ArrayList<>();
        int overdueCouponNum = 0;// 已过期优惠券数量

        // 先添加未过期的优惠券
        for (CouponsBean d :
                mUnuseCouponList) {
            if (!d.isOverdue()) {
                temp.add(d);
            }
        }

        // 最多添加20张过期的优惠券
        for (CouponsBean d :
                mUnuseCouponList) {
            if (d.isOverdue()) {
                temp.add(d);
                overdueCouponNum ++;
                if (overdueCouponNum >= 20){
                    break;
                }
            }
        }

        // 覆盖原先的未使用优惠券列表
        mUnuseCouponList.clear();
        // The same list object is refilled rather than replaced, so a reference already handed out
        // by getUnuseCouponList sees the new order.
        mUnuseCouponList.addAll(temp);
    }

    /**
     * 将一个优惠券添加到最前面
     * @param cd
     */
    public void addOneToTop(CouponsBean cd) {
        // Null is ignored. There is no duplicate check, so a coupon already present ends up in the
        // list twice.
        if (null != cd) {
            List<CouponsBean> temp = new ArrayList<>();
            // 先将优惠券添加到最前面
            temp.add(cd);
            // 再将原先的优惠卷添加到后面
            temp.addAll(mUnuseCouponList);
            // 覆盖原来的优惠卷列表
            mUnuseCouponList.clear();
            mUnuseCouponList.addAll(temp);
        }
    }

    /**
     * This is the coupon that deleteSelectedCoupon removes.
     */
    public void setmSelectedCoupon(CouponsBean d) {
        mSelectedCoupon = d;
    }

    public CouponsBean getmSelectedCoupon() {
        return mSelectedCoupon;
    }

    /**
     * Each updateCoupons call ends in one of these: onArgError for empty input, onTokenOverdue for
     * server code 301, onUpdateSuccess after the lists are rebuilt, and onUpdateFail otherwise.
     */
    public interface OnUpdateCoupons{
        void onUpdateSuccess();
        void onUpdateFail();
        void onTokenOverdue();
        void onArgError();
    }
}
