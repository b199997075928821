/*
 * Binds a list of coupons to selectable cards in a RecyclerView. refresh swaps in the list.
 * onBindViewHolder fills each card's price, validity dates and selection mark, and picks a color
 * tier through setStyle. Each card's click goes, with its position, to the listener set by
 * setOnItemClickListener. The beans' isSelected flags decide the mark, so the caller sets them
 * before binding.
 */
package com.dy.aikexue.src.module.user.coupon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券适配器（显示可选择的优惠券）
 */

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.VH>{
    private String tag = "CouponAdapter";
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<CouponBean.DataBean.CouponsBean> mList;
    private Context mContext;

    /**
     * Starts with an empty list, so getItemCount returns 0 before refresh.
     */
    public CouponAdapter(Context context) {
        this.mContext = context;
        this.mList = new ArrayList<>();
    }

    /**
     * Keeps the passed list itself and ignores null; it does not notify the RecyclerView, so the
     * caller calls a notify method afterwards.
     */
    public void refresh(List<CouponBean.DataBean.CouponsBean> list) {
        if (list != null)
            this.mList = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's XML layout params are not applied against the
        // RecyclerView.
        View v = LayoutInflater.from(mContext).inflate(com.dy.aikexue.src.R.layout.rcp_coupon_selectable_item, null, false);
        VH vh = new VH(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        if (mList == null)
            return;

        if (position <= mList.size() && vh != null) {
            // Only the first card shows the header view.
            if (position == 0) {
                vh.headView.setVisibility(View.VISIBLE);
            } else {
                vh.headView.setVisibility(View.GONE);
            }

            CouponBean.DataBean.CouponsBean item = mList.get(position);

            // Negative prices are shown and styled as 0.0.
            float price = item.getPrice() < 0 ? 0.0f : item.getPrice();
            // 根据不同的价格数，来显示不同的样式
            setStyle(vh, price);

            // Float text, so a price of 5 shows as "5.0".
            vh.tvPrice.setText("" + price);

            vh.tvUsageDate.setText("有效期：" + Utils.formatDate(item.getStartTime()) + "-" + Utils.formatDate(item.getEndTime()));

            // Only coupons that are not overdue can show the selection mark.
            if(!item.isOverdue()){
                if(item.isSelected) {
                    vh.ivArrow.setVisibility(View.VISIBLE);
                    vh.ivArrow.setImageResource(R.drawable.rcp_img_item_select);
                }else {
                    vh.ivArrow.setVisibility(View.GONE);
                }
            } else {
                vh.ivArrow.setVisibility(View.GONE);
            }
            // The listener captures the bound position; each rebind installs a new listener with
            // the current position.
            setOnClickListener(vh, vh.itemView, position);
        }
    }

    /**
     * 根据不同的金额，样式显示不一样
     */
    private void setStyle(VH vh, float price) {
        int color;
        int background;
        // Tiers by price: up to 5 gets the first color and background, above 5 up to 6 the second,
        // and above 6 the third; e.g. 5.5 gets the second tier and 10 the third.
        if (price <= 5) {
            color = Color.parseColor("#F7AD3D");
            background = R.drawable.rcp_img_coupon_one;
        } else if (price <= 6) {
            color = Color.parseColor("#FF6113");
            background = R.drawable.rcp_img_coupon_two;
        } else {
            color = Color.parseColor("#FF2640");
            background = R.drawable.rcp_img_coupon_three;
        }

        vh.tvPrice.setTextColor(color);
        vh.tvHead.setTextColor(color);
        vh.relayoutItemBackground.setBackgroundResource(background);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Runs on every bind; setOnItemClickListener must have been called before any card can be
     * tapped.
     */
    private void setOnClickListener(final VH vh, View view, final int position) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(vh, v, position);
            }
        });
    }

    /**
     * Caches each inflated card's views so binding does not repeat findViewById lookups.
     */
    public class VH extends RecyclerView.ViewHolder {
        public TextView tvHead;
        public TextView tvPrice;
        public TextView tvUsageDate;
        public TextView tvUsageTip;
        public View headView;
        public RelativeLayout relayoutItemBackground;
        public ImageView ivArrow;

        public VH(View itemView) {
            super(itemView);
            this.headView = itemView.findViewById(R.id.headView);
            this.tvHead = (TextView) itemView.findViewById(R.id.tvHead);
            this.tvPrice = (TextView) itemView.findViewById(R.id.tv_item_coupon_price);
            this.tvUsageDate = (TextView) itemView.findViewById(R.id.tv_coupon_tip_usage_date);
            this.tvUsageTip = (TextView) itemView.findViewById(R.id.tv_coupon_tip_usage_range);
            this.ivArrow = (ImageView)itemView.findViewById(R.id.img_coupon_arrow);
            this.relayoutItemBackground = (RelativeLayout)itemView.findViewById(R.id.relayout_item_coupon);
        }
    }

    /**
     * 设置item 点击监听
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Receives the tapped card's holder, the clicked view and the position captured when the card
     * was bound.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(VH vh, View v, int position);
    }

}
