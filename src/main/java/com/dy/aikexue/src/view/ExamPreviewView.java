/*
 * Shows a preview card with a photo, a name, a price and an optional info line. setData fills
 * every view in a single call after construction and hides the info block when there is no info
 * text.
 */
package com.dy.aikexue.src.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dy.aikexue.src.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ExamPreviewView extends FrameLayout {

    private SimpleDraweeView mPhotoView;
    private TextView mTvName;
    private TextView mTvPrice;
    private View mChildView;
    private TextView mTvInfo;
    private View mInfoLayout;

    public ExamPreviewView(@NonNull Context context) {
        this(context,null);
    }

    /**
     * Inflating and adding the layout comes before the lookups, so findViewById can find the child
     * views.
     */
    public ExamPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        initView();
    }

    private void init() {
        mChildView = LayoutInflater.from(getContext()).inflate(R.layout.rcp_exam_preview_view_layout,null,false);
        addView(mChildView);
        return;
    }

    private void initView(){
        mPhotoView = (SimpleDraweeView) findViewById(R.id.photoView);

        mTvName = (TextView) findViewById(R.id.tvName);

        mTvPrice = (TextView) findViewById(R.id.tvPrice);

        mTvInfo = (TextView) findViewById(R.id.tvInfo);
        mInfoLayout = findViewById(R.id.infoLayout);
    }

    public void setData(String photoUrl,String name,float price,String info){
        // Empty or null info hides the whole info layout, and the old text in mTvInfo is left as
        // it was.
        if (TextUtils.isEmpty(info)){
            mInfoLayout.setVisibility(GONE);
        }else {
            mInfoLayout.setVisibility(VISIBLE);
            mTvInfo.setText(info);
        }
        mPhotoView.setImageURI(photoUrl);
        mTvName.setText(name == null ? "" : name);
        // A price of exactly zero shows the localized free label and returns before the currency
        // format.
        if (price == 0){
            mTvPrice.setText(getContext().getString(R.string.rcp_free));
            return;
        }
        // Two decimal places are forced, so 12.5 is shown as "￥12.50".
        mTvPrice.setText("￥"+String.format("%.2f",price));
    }
}
