/*
 * Binds each entry of the share-coupon result list to one row showing a masked phone number and a
 * coloured status. The base adapter is given the row layout and the "data/list" path, which is
 * where the entries sit in the response. For each row, bindViewHolder looks up two text views and
 * fills them through three private helpers. Only the status "USED" gets the red colour and the
 * "已获得" label; every other status, including null or empty, gets the blue colour and "等待下单".
 */
package com.dy.aikexue.src.module.share.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.SimpleAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.aikexue.csdk.bean.MyShareCouponsBean;
import com.dy.aikexue.src.R;

public class ShareCouponUsrListAdapter extends SimpleAdapter<MyShareCouponsBean,MyShareCouponsBean.DataBean.ListBean> {
    public ShareCouponUsrListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.rcp_item_share_coupon_usr_list;
    }

    @Override
    public void bindViewHolder(CommonHolder holder, int position, MyShareCouponsBean.DataBean.ListBean object, int type) {
        TextView tvPhone = (TextView)holder.findViewById(R.id.tvPhone);
        TextView tvStatus = (TextView)holder.findViewById(R.id.tvStatus);

        // Both values are null-checked inside the helpers, so a missing phone or status leaves the
        // row blank or in the waiting state rather than throwing.
        String phone = object.getPhone();
        String status = object.getStatus();

        tvPhone.setText(formatPhone(phone));
        tvStatus.setText(getStatusText(status));
        tvStatus.setTextColor(getStatusColor(status));
    }

    private int getStatusColor(String status) {
        if(TextUtils.isEmpty(status))
            return Color.parseColor("#59D1FF");

        // The guard above is needed because calling equals on a null status would throw.
        return status.equals("USED") ? Color.RED : Color.parseColor("#59D1FF");
    }

    private String getStatusText(String status) {
        if(TextUtils.isEmpty(status)) {
            return "等待下单";
        }
        return status.equals("USED") ? "已获得" : "等待下单";
    }

    /**
     * Masks only 11-character input: "13812345678" keeps "138", then substring(8) keeps the last
     * three characters "678", giving "138****678". Any other length, or null or empty, returns "".
     */
    private String formatPhone(String phone) {
        String phoneNumber = "";
        if(!TextUtils.isEmpty(phone)&&phone.length()==11){
            String phoneStart=phone.substring(0,3);
            String phoneEnd=phone.substring(8,phone.length());
            phoneNumber=phoneStart+"****"+phoneEnd;
        }
        return phoneNumber;
    }

    @Override
    public String getItemDataPath() {
        return "data/list";
    }
}
