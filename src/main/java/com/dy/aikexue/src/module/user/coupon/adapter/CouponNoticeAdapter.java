/*
 * Shows coupon notices as coupon rows, reading items from data/noticeList. Tapping a row asks the
 * server to add that notice's coupon to the user's coupons. ObsCoupon removes the row as soon as
 * the request begins, then on the result either marks the notice read or puts the row back.
 * Messages appear as a short snackbar through the hosting BaseActivity.
 */
package com.dy.aikexue.src.module.user.coupon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.helper.adapter.SimpleAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.csdk.bean.NoticeBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.util.notice.NoticeUtil;
import com.dy.aikexue.src.view.CouponItemView;

import java.util.List;

public class CouponNoticeAdapter extends SimpleAdapter<NoticeBean, NoticeBean.DataBean.NoticeListBean> {

    public CouponNoticeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.rcp_item_coupon_list;
    }

    @Override
    public void bindViewHolder(CommonHolder holder, int position, NoticeBean.DataBean.NoticeListBean object,
                               int itemViewType) {
        CouponItemView couponItemView = (CouponItemView) holder.getItemView();
        // The listener captures the position at bind time, which may be stale by the time of the
        // click, so ObsCoupon looks the item up again.
        couponItemView.setOnClickListener(new OnClickItem(object, position));

        NoticeBean.DataBean.NoticeListBean.CouponBean couponBean = object.getCoupon();
        // A notice without a coupon is bound with an empty CouponBean, so the getters below are
        // never called on null.
        couponBean = couponBean == null ? new NoticeBean.DataBean.NoticeListBean.CouponBean() : couponBean;
        long currentTime = couponBean.getEndTime();
        long beginTime = couponBean.getStartTime();
        float price = couponBean.getPrice();
        // The notice's content title is used in place of the fixed coupon name, and the assign-for
        // value is passed as empty.
        couponItemView.setData(price, beginTime, currentTime, object.getContentTitle(), couponBean.get_id(), "");
    }

    @Override
    public String getItemDataPath() {
        return "data/noticeList";
    }

    class OnClickItem implements View.OnClickListener {
        NoticeBean.DataBean.NoticeListBean object;
        int position;

        OnClickItem(NoticeBean.DataBean.NoticeListBean object, int position) {
            this.object = object;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            String cId = object.getCoupon() != null ? object.getCoupon().get_id() : "";
            HttpDataGet<CouponBean> dataGet = AKXApiServer.api().addMyCoupon(cId, SSO.getToken());
            // The observer is registered before execute, so it sees onBegin.
            dataGet.register(new ObsCoupon(object, position));
            dataGet.execute();
        }
    }

    /**
     * 领取这个优惠券的结果观察
     */
    class ObsCoupon extends ObserverAdapter<CouponBean> {
        private NoticeBean.DataBean.NoticeListBean object;
        private int position;

        public ObsCoupon(NoticeBean.DataBean.NoticeListBean object, int position) {
            this.object = object;
            this.position = position;
        }

        @Override
        public void onBegin() {
            // 领取开始，移除这个优惠券
            int index = getListData().indexOf(object);
            // The row is found with indexOf rather than the stored position, because rows may have
            // shifted since binding. Storing the current index lets receiveError reinsert the row
            // at the same spot. If the item is already gone, nothing is removed.
            if (index >= 0) {
                position = index;
                getListData().remove(position);
                notifyItemRemoved(position);
            }
        }

        @Override
        public void onNext(CouponBean obj) {
            int code = obj.getCode();
            // Code 0 means success and marks the notice read. Code 8001 also marks it read and
            // keeps the row removed, while any other code restores the row. For non-zero codes the
            // server's message is shown, or the failure string if that message is empty.
            if (code == 0) {
                showInfo(getString(R.string.rcp_coupon_receive_success)); // 领取成功
                NoticeUtil.read(object.get_id());
            } else {
                if (code == 8001) {
                    NoticeUtil.read(object.get_id());
                } else {
                    receiveError(); // 领取失败，重新插入这个对象
                }
                showInfo(TextUtils.isEmpty(obj.getMsg()) ?
                        getString(R.string.rcp_coupon_receive_failure) : obj.getMsg());
            }
        }

        private void receiveError() {
            List list = getListData();
            // The index is clamped to the end of the list: position 5 with 3 items left inserts at
            // 3.
            int p = position > list.size() - 1 ? list.size() : position;
            list.add(p, object);
            notifyItemInserted(p);
        }

        @Override
        public void onError(int code, String msg) {
            // Errors mirror onNext: code 8001 keeps the row removed and marks the notice read, and
            // any other code restores the row.
            if (code != 8001) {
                receiveError(); // 领取失败，重新插入这个对象
            } else {
                NoticeUtil.read(object.get_id());
            }
            showInfo(TextUtils.isEmpty(msg) ?
                    getString(R.string.rcp_coupon_receive_failure) : msg);
        }

        private void showInfo(String msg) {
            // The context must be a BaseActivity for the snackbar call.
            BaseActivity activity = (BaseActivity) getContext();
            activity.showSnackBarShort(msg);
        }
    }
}
