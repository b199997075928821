/*
 * A title bar with a back icon, a title and a right icon, inflated from a layout. By default the
 * back icon calls pop on the hosting TeacherMainActivity. The setters change the icons, the text
 * and the click handlers, or hide an icon.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcpsdk.R;

public class TitleBarCustom extends RelativeLayout implements View.OnClickListener {

    private TeacherMainActivity activity;
    public TextView tv_title;
    public ImageView img_back, img_right;

    public static TitleBarCustom getCustomTitleBar(Context primaryActivity,
                                                   String title) {
        return new TitleBarCustom(primaryActivity, title);
    }


    public TitleBarCustom(Context context, String title) {
        super(context);
        init();
        tv_title.setText(title);
    }

    public TitleBarCustom(Context context) {
        super(context);
        init();
    }

    public TitleBarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBarCustom(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_title_custom, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_right = (ImageView) findViewById(R.id.img_right);
        // The context must be a TeacherMainActivity; any other context makes this cast throw
        // ClassCastException during construction.
        activity = (TeacherMainActivity) getContext();
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs only while this view is still the back icon's listener; setLeftOnClickListener or
        // setLeftGone replaces it.
        if (v == img_back) {
            activity.pop();
        }
    }

    public void setLeftImg(int id) {
        img_back.setImageResource(id);
    }

    public void setRightImg(int id) {
        img_right.setImageResource(id);
    }

    public void setLeftOnClickListener(OnClickListener onClickListene) {
        // Replaces the default back action, so activity.pop is no longer called from the back
        // icon.
        img_back.setOnClickListener(onClickListene);
    }

    public void setRightOnClickListene(OnClickListener onClickListene) {
        img_right.setOnClickListener(onClickListene);
    }

    public void setLeftGone() {
        img_back.setVisibility(View.GONE);
        // Clearing the listener as well as hiding the icon also drops the default back action.
        img_back.setOnClickListener(null);
    }

    public void setRightGone() {
        img_right.setVisibility(View.GONE);
        img_right.setOnClickListener(null);
    }

    public void setText(String text) {
        // Sets the same text view that the title constructor fills.
        tv_title.setText(text);
    }
}
