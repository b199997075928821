/*
 * Toolbar that pads its title text and can make both the navigation icon and the title close an
 * activity. Each setTitle call first lets Toolbar create or update its title view, then reads
 * Toolbar's private mTitleTextView by reflection to pad it and keep it in mTvTitle. setFinish
 * relies on that reference, so it must run after setTitle for the title to be clickable as well.
 */
package com.dy.aikexue.csdk.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.aldeza.util.ScreenUtil;

import java.lang.reflect.Field;

public class AKXToolBar extends Toolbar{

    private TextView mTvTitle;

    public AKXToolBar(Context context) {
        this(context,null);
    }

    public AKXToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setFontStyle();
    }

    private void setFontStyle(){
        try {
            // getSuperclass() is Toolbar only for this exact class; in a subclass the lookup
            // targets AKXToolBar, throws NoSuchFieldException and is only printed.
            Field field = this.getClass().getSuperclass().getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            mTvTitle = (TextView) field.get(this);
            if(mTvTitle != null){
                // Pads 5dp left and right and 10dp top and bottom.
                mTvTitle.setPadding(ScreenUtil.dip2px(getContext(),5),ScreenUtil.dip2px(getContext(),10),ScreenUtil.dip2px(getContext(),5),ScreenUtil.dip2px(getContext(),10));
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    class ClickF implements View.OnClickListener{
        private Activity mActivity;

        ClickF(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public void onClick(View v) {
            if(mActivity != null){
                mActivity.finish();
            }
        }
    }

    public void setFinish(Activity activity){
        if(activity != null){
            ClickF clickF = new ClickF(activity);
            this.setNavigationOnClickListener(clickF);
            // If setTitle has not run yet, mTvTitle is null and only the navigation icon closes
            // the activity.
            if(mTvTitle != null){
                mTvTitle.setOnClickListener(clickF);
            }
        }
    }
}
