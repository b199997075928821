/*
 * Row for one coupon. setData stores the coupon id and type, shows the share icon only for type
 * "PUBLIC", picks text colour and background from the price tier, and fills in the validity range,
 * price and name. Tapping the share icon opens the share screen for the stored id. The show and
 * hide methods let callers toggle the arrow and override the share icon afterwards.
 */
package com.dy.aikexue.src.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.share.activity.ShareCouponActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponItemView extends FrameLayout {
    /**
     * Pattern yyyy.MM.dd in the default locale and time zone. It is held per view, so each row
     * formats its own dates.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy.MM.dd");
    private TextView mTvPrice, mTvTime, mTvName, mTvPriceHead;
    private View mPriceBg, mImgArrow, mImgShare;
    /**
     * Set by setData and read when share is tapped. mCid is null if setData was never called.
     */
    private String mCid, mCType;

    public CouponItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CouponItemView(@NonNull Context context) {
        this(context, null);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rcp_coupon_selectable_item, null, false);
        addView(view);
        mTvPrice = (TextView) findViewById(R.id.tv_item_coupon_price);
        mTvTime = (TextView) findViewById(R.id.tv_coupon_tip_usage_date);
        mTvName = (TextView) findViewById(R.id.tv_coupon_tip_usage_range);
        mPriceBg = findViewById(R.id.relayout_item_coupon);
        mTvPriceHead = (TextView) findViewById(R.id.tvHead);
        mImgShare = findViewById(R.id.imgShare);
        mImgArrow = findViewById(R.id.img_coupon_arrow);
        mImgShare.setOnClickListener(new OnClickShare());
    }

    /**
     * sTime and eTime are epoch milliseconds. Calling this again replaces the id and type and
     * resets the share icon's visibility from the new type.
     */
    public void setData(float price, long sTime, long eTime, String name, String cid, String type) {
        this.mCid = cid;
        this.mCType = type;
        // Checking for null first makes a missing type hide the share icon instead of throwing.
        if (mCType != null && mCType.equals("PUBLIC")) {
            mImgShare.setVisibility(VISIBLE);
        } else {
            mImgShare.setVisibility(GONE);
        }
        setStyle(price);
        String startTime = mFormat.format(new Date(sTime));
        String endTime = mFormat.format(new Date(eTime));
        // Start and end are joined by a hyphen, giving text such as 2020.01.05-2020.02.05 in this
        // format.
        mTvTime.setText(startTime + "-" + endTime);
        // One decimal place in the default locale: 5 becomes "5.0" and 12.34 becomes "12.3".
        mTvPrice.setText(String.format("%.1f", price));
        mTvName.setText(name == null ? "" : name);
    }

    /**
     * Three tiers: price up to 5, above 5 up to 6, and above 6. For example, 5.5 takes the second
     * colour and background, and 10 takes the third.
     */
    private void setStyle(float price) {
        int textColor;
        int bgId;
        if (price <= 5) {
            textColor = Color.parseColor("#F7AD3D");
            bgId = R.drawable.rcp_img_coupon_one;
        } else if (price <= 6) {
            textColor = Color.parseColor("#FF6113");
            bgId = R.drawable.rcp_img_coupon_two;
        } else {
            textColor = Color.parseColor("#FF2640");
            bgId = R.drawable.rcp_img_coupon_three;
        }
        // The price and its header share one colour so the tiers look uniform.
        mTvPrice.setTextColor(textColor);
        mTvPriceHead.setTextColor(textColor);
        mPriceBg.setBackgroundResource(bgId);
    }

    public void showHook() {
        mImgArrow.setVisibility(VISIBLE);
    }

    public void hideHook() {
        mImgArrow.setVisibility(GONE);
    }

    /**
     * This overrides the type-based visibility chosen in setData until the next setData call.
     */
    public void showShare() {
        mImgShare.setVisibility(VISIBLE);
    }

    public void hideShare() {
        mImgShare.setVisibility(GONE);
    }

    /**
     * Reads mCid when clicked, so it always uses the id from the latest setData.
     */
    class OnClickShare implements OnClickListener {
        @Override
        public void onClick(View v) {
            getContext().startActivity(ShareCouponActivity.getJumpIntent(getContext(), mCid));
        }
    }

}
