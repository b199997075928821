/*
 * Shows a list of strings as a dropdown under an anchor view and reports the tapped string to a
 * listener. setData wraps each string in a BeanSelectKeyValue, marks the first one selected, and
 * passes them to a SelectMultiLayerView as a single layer. select moves the mark to another name.
 * showAsDropDown sizes the window to fill the screen below the anchor. A click on the content view
 * dismisses the window.
 */
package com.dy.sdk.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dy.sdk.R;
import com.dy.sdk.bean.BeanSelectKeyValue;
import com.dy.sdk.view.SelectMultiLayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择框，仿网页select效果
 */
public class SingleSelectPopupWindow extends PopupWindow implements View.OnClickListener, SelectMultiLayerView.ClickLayerListener {
    private View mContentView;
    private SelectMultiLayerView mSelectView;
    private List<String> mListData;
    private List<BeanSelectKeyValue> mList;
    /**
     * Read once in initView from the display metrics and used only by showAsDropDown to work out
     * the window height.
     */
    private int screenHeight = 0;
    private int distanceTop = 0;
    private Activity mActivity;
    private OnSelectItemListener mOnSelectItemListener;

    public SingleSelectPopupWindow(Activity context) {
        super(context);
        this.mActivity = context;
        initView(context);
        setContentView(mContentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.singleSelectDialog);
        setFocusable(true);
        mContentView.setOnClickListener(this);
        // Translucent black backdrop drawn over the area the window covers.
        ColorDrawable dw = new ColorDrawable(0x40000000);
        setBackgroundDrawable(dw);
    }


    private void initView(Context context) {
        mContentView = View.inflate(context, R.layout.layout_single_select, null);
        mSelectView = (SelectMultiLayerView) mContentView.findViewById(R.id.selectView);
        mSelectView.setClickLayerListener(this);
        // Wrap-content heights let each list grow to fit its items rather than keep the height
        // from the layout.
        mSelectView.lv_one.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        mSelectView.lv_two.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        mSelectView.lv_three.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
    }


    public void setData(List<String> data) {
        refreshData(data);
    }

    /**
     * Must run before select, which reads mListData and mList and would throw NullPointerException
     * while they are null.
     */
    private void refreshData(List<String> data) {
        this.mListData = data;
        mList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String type = data.get(i);
            BeanSelectKeyValue d = new BeanSelectKeyValue();
            d.setName(type);
            mList.add(d);
            // The first item starts selected; an empty list leaves nothing selected.
            if (i == 0) {
                d.setSelect(true);
            }
        }
        // The second argument is passed as 1 because the strings form one flat layer.
        mSelectView.setDatas(mList, 1);
    }

    /**
     * 默认选中某一个
     */
    public void select(String name) {
        // An unknown name leaves the selection unchanged, and if a name appears twice, every copy
        // is marked.
        if (mListData.contains(name)) {
            for (BeanSelectKeyValue d : mList) {
                if (d.getName().equals(name)) {
                    d.setSelect(true);
                }else{
                    d.setSelect(false);
                }
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        int[] location = {0, 0};
        anchor.getLocationOnScreen(location);
        // Only this four-argument overload resizes the window. For example, an anchor whose top is
        // at 200 px with a height of 100 on a 1920 px screen gives a window height of 1920 - 300 =
        // 1620.
        distanceTop = location[1] + anchor.getHeight();
        setHeight(screenHeight - distanceTop);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void click(String curValue, String allLayerVaule, int curLayer, List bean) {
        if (mOnSelectItemListener != null) {
            mOnSelectItemListener.onSelect(curValue);
        }
    }

    public interface OnSelectItemListener {
        void onSelect(String select);
    }

    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.mOnSelectItemListener = onSelectItemListener;
    }
}
