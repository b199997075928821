/*
 * Binds the user's coupons into CouponItemView rows, reading items from data/coupons in each
 * CouponBean response. In select mode it keeps one chosen coupon, draws a hook on the row whose id
 * matches it, and on a tap sends the new choice under the SELECT_COUPON mark and closes the
 * hosting activity. addItem puts a newly received coupon at the top.
 */
package com.dy.aikexue.src.module.user.coupon.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.view.helper.adapter.SimpleAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.coupon.activity.CouponActivity;
import com.dy.aikexue.src.view.CouponItemView;

import java.util.ArrayList;

public class CouponListAdapter extends SimpleAdapter<CouponBean, CouponBean.DataBean.CouponsBean> {

    /**
     * This is the chosen coupon, matched to rows by id; null means nothing is chosen.
     */
    private CouponBean.DataBean.CouponsBean mSelectObj;
    private int mType;

    public CouponListAdapter(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.rcp_item_coupon_list;
    }

    @Override
    public void bindViewHolder(CommonHolder holder, int position, CouponBean.DataBean.CouponsBean object,
                               int itemViewType) {
        CouponItemView couponItemView = (CouponItemView) holder.getItemView();
        // Despite its name, this holds the end time, which is passed as the third argument of
        // setData.
        long currentTime = object.getEndTime();
        long beginTime = object.getStartTime();

        float price = object.getPrice();
        // The title is always the fixed string resource, not data from the item.
        couponItemView.setData(price, beginTime, currentTime, getString(R.string.rcp_coupon_name),
                object.get_id(), object.getAssignFor());

        selectCouponStatus(holder, object, couponItemView);
    }

    private void selectCouponStatus(CommonHolder holder, CouponBean.DataBean.CouponsBean object, CouponItemView couponItemView) {
        // Only in select mode is the share control hidden and each row given its own click
        // handler.
        if (mType == CouponActivity.TYPE_COU_SELECT) {
            couponItemView.hideShare();
            holder.getItemView().setOnClickListener(new ClickItem(object));
            // Ids are compared as strings, and an item with a null id is compared as an empty
            // string.
            if (mSelectObj != null && mSelectObj.get_id() != null) {
                String objId = object.get_id() != null ? object.get_id() : "";
                if (objId.equals(mSelectObj.get_id())) {
                    couponItemView.showHook();
                } else {
                    // The hook state is set on every branch because recycled holders may still
                    // show a hook from an earlier row.
                    couponItemView.hideHook();
                }
            } else {
                couponItemView.hideHook();
            }
        }
    }

    @Override
    public String getItemDataPath() {
        return "data/coupons";
    }

    public void addItem(CouponBean.DataBean.CouponsBean object) {
        // When the list is empty, a one-item response is built and passed through refresh;
        // otherwise the item is inserted at index 0 and only that row is announced.
        if (getListData().size() <= 0) {
            CouponBean couponBean = new CouponBean();
            couponBean.setData(new CouponBean.DataBean());
            couponBean.getData().setCoupons(new ArrayList<CouponBean.DataBean.CouponsBean>());
            couponBean.getData().getCoupons().add(object);
            refresh(couponBean);
        } else {
            getListData().add(0, object);
            notifyItemInserted(0);
        }
    }

    /**
     * 贴上选择的图标
     *
     * @param selectObj 选中的优惠券
     */
    public void select(CouponBean.DataBean.CouponsBean selectObj) {
        mSelectObj = selectObj;
    }

    class ClickItem implements View.OnClickListener {

        CouponBean.DataBean.CouponsBean mBean;

        ClickItem(CouponBean.DataBean.CouponsBean object) {
            mBean = object;
        }

        @Override
        public void onClick(View v) {
            // A tap covers three cases: with nothing chosen it picks this coupon; tapping the
            // chosen one clears the choice and sends an empty CouponsBean; tapping a different one
            // switches to it. Null ids compare as empty.
            if (mSelectObj == null) {
                HandleMsg.handleMark("SELECT_COUPON2017.07.25", mBean);
                mSelectObj = mBean;
            } else {
                String cId = mBean == null ? "" : mBean.get_id();
                String sId = mSelectObj.get_id();
                cId = cId == null ? "" : cId;
                sId = sId == null ? "" : sId;
                if (cId.equals(sId)) {
                    mSelectObj = null;
                    HandleMsg.handleMark("SELECT_COUPON2017.07.25",
                            new CouponBean.DataBean.CouponsBean());
                } else {
                    mSelectObj = mBean;
                    HandleMsg.handleMark("SELECT_COUPON2017.07.25", mSelectObj);
                }
            }
            // All rows are redrawn so the hook moves, then the screen closes; the context must be
            // an Activity or the cast fails.
            notifyItemRangeChanged(0, getListData().size());
            Activity activity = (Activity) getContext();
            activity.finish();
        }
    }
}
