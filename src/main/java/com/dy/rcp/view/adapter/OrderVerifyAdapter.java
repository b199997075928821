/*
 * Lists the courses of an order being confirmed, one row per OrderCourse, showing each course's
 * name and total price through formatted string resources.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.bean.OrderCourse;
import com.dy.rcpsdk.R;

import java.util.List;

public class OrderVerifyAdapter extends SimpleAdapter<OrderCourse> {
    public OrderVerifyAdapter(Context context, List<OrderCourse> data) {
        super(context, data);
    }

    /**
     * Reuses the holder stored in a recycled row's tag and rebinds both fields on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = (LayoutInflater.from(mContext)).inflate(R.layout.item_pay_order, null);
            vh.orderName = (TextView) convertView.findViewById(R.id.tv_order_name);
            vh.orderPrice = (TextView) convertView.findViewById(R.id.tv_order_price);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }


        try {
            OrderCourse orderCourse = getItem(position);
            vh.orderName.setText(String.format(mContext.getString(R.string.order_name), orderCourse.getCourseName()));
            // The total is converted to a Float before formatting, so the order_price resource
            // needs a placeholder that accepts a float. Any failure is printed and leaves the
            // recycled row's earlier text in place.
            vh.orderPrice.setText(String.format(mContext.getString(R.string.order_price), Float.valueOf(orderCourse.getTotalPrice())));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    static class ViewHolder {
        TextView orderName;
        TextView orderPrice;
    }

}
