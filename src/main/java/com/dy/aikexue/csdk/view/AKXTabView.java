/*
 * A clickable tab made of an icon and a label inflated from common_tab_view_layout. Selection is
 * shown by toggling the enabled state of both child views, which check() and noCheck() set while
 * recording mIsSelect. A click does not change selection by itself: it only hands this tab to the
 * registered OnSelectTab, so whoever owns the tabs decides which one to check.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dy.aikexue.csdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class AKXTabView extends FrameLayout implements View.OnClickListener{

    private TextView mTvName;
    private SimpleDraweeView mImgIcon;

    private boolean mIsSelect;
    private OnSelectTab mOnSelectTab;
    private View mContentView;

    public AKXTabView(@NonNull Context context) {
        this(context,null);
    }

    public AKXTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListener();
    }

    private void initView(){
        // Inflated without a parent, so the layout root's own layout attributes are dropped;
        // addView then gives it FrameLayout's default params, which fill this view.
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.common_tab_view_layout,null,false);
        this.addView(mContentView);
        mTvName = (TextView) mContentView.findViewById(R.id.tvName);
        mImgIcon = (SimpleDraweeView) mContentView.findViewById(R.id.imgIcon);

        // Tabs start unselected, with both children disabled until check() is called.
        mTvName.setEnabled(false);
        mImgIcon.setEnabled(false);
    }

    private void initListener(){
        this.setOnClickListener(this);
    }

    /**
     * id is a resource id passed straight to the icon view.
     */
    public void setIconText(int id,String text){
        mTvName.setText(text);
        mImgIcon.setImageResource(id);
    }

    /**
     * Neither check() nor noCheck() calls the listener, so changing selection in code never
     * triggers clickTab.
     */
    public void check(){
        mTvName.setEnabled(true);
        mImgIcon.setEnabled(true);
        mIsSelect = true;
    }

    public void noCheck(){
        mTvName.setEnabled(false);
        mImgIcon.setEnabled(false);
        mIsSelect = false;
    }


    public void setOnSelectTab(OnSelectTab onSelectTab) {
        this.mOnSelectTab = onSelectTab;
    }

    public OnSelectTab getOnSelectTab() {
        return mOnSelectTab;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click does nothing.
        if(mOnSelectTab != null){
            mOnSelectTab.clickTab(this);
        }
    }

    public interface OnSelectTab{
        void clickTab(AKXTabView tabView);
    }
}
