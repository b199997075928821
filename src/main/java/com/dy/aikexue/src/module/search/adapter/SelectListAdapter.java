/*
 * Shows a list of strings in which, in select mode, one row at most is marked with a visible check
 * icon and the primary color while the others get the hidden icon and the second color. Tapping
 * the marked row again unmarks it. In no-select mode the text color and icon come from the layout.
 * An optional flag removes the centering rule from the text.
 */
package com.dy.aikexue.src.module.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.aikexue.src.R;

import java.util.List;

public class SelectListAdapter extends BaseAdapter {
    public static final int ADAPTER_TYPE_NO_SELECT = 10;//不可选择，没有对勾，没有高亮
    public static final int ADAPTER_TYPE_SELECT = 20;//可选择，有对勾，有高亮
    private Context mContext;
    private List<String> mList;
    /**
     * Index of the marked row, or -1 when none is marked.
     */
    private int mSelectedItem = -1 ;
    private int mAdapterType = ADAPTER_TYPE_NO_SELECT;
    /**
     * When 1, getView removes the CENTER_IN_PARENT rule from each row's text; any other value
     * leaves the layout as inflated.
     */
    private int  cancleCenter = 0;

    public SelectListAdapter(Context context, List<String> list , int adapterType) {
        this.mContext = context;
        mList = list;
        mAdapterType = adapterType;
    }

    public SelectListAdapter(Context context, List<String> list , int adapterType ,int cancle) {
        this.mContext = context;
        mList = list;
        mAdapterType = adapterType;
        cancleCenter = cancle;
    }

    /**
     * 在点击item的时候记录位置，更新ui
     * @param position 被点击的item的位置
     */
    public void setItemSelect(int position) {
        // Out-of-range positions are ignored without a redraw. Example: with row 2 marked, tapping
        // 2 gives -1 and tapping 4 gives 4.
        if (position < mList.size()) {
            if (mSelectedItem == -1) {
                mSelectedItem = position;
            } else if (mSelectedItem == position){
                //如果再次点击上一个选中的item，就取消选中
                mSelectedItem = -1;
            } else {
                mSelectedItem = position;
            }
            //刷新ui
            notifyDataSetChanged();
        }
    }

    //清楚已经选中的position
    public void clearItemSelect() {
        // Does not call notifyDataSetChanged, so the mark stays on screen until refresh or another
        // redraw.
        mSelectedItem = -1;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns "" instead of throwing when the index is past the end.
        String str = "";

        if (i < mList.size()) {
            str = mList.get(i);
        }

        return str;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            // The holder caches the text and icon views in the row's tag so recycled rows skip
            // findViewById.
            view = inflater.inflate(R.layout.rcp_item_select_list, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.tv_text);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_select);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        //显示文本
        String str = "";
        if (i < mList.size()) {
            str = mList.get(i);
        }
        viewHolder.textView.setText(str);

        if(cancleCenter == 1)
        {
            RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) viewHolder.textView.getLayoutParams();
            // A value of 0 for the rule removes CENTER_IN_PARENT from the params.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT,0);
            viewHolder.textView.setLayoutParams(lp);
        }
        if (mAdapterType == ADAPTER_TYPE_SELECT){
            //判断显示高亮与对勾
            if ( i == mSelectedItem) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                int color = mContext.getResources().getColor(R.color.common_colorPrimary);
                viewHolder.textView.setTextColor(color);
            } else {
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                int color = mContext.getResources().getColor(R.color.common_color_one);
                viewHolder.textView.setTextColor(color);
            }
        }

        return view;
    }

    private class ViewHolder{
        TextView textView;
        ImageView imageView;
    }
}
