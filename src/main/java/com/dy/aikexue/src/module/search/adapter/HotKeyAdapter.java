/*
 * Fills a list view with hot search keys, one text row for each string in the caller's list, and
 * reuses rows through convertView. Each row's click listener is set again on every getView with
 * that row's key. A recycled row therefore reports its current key to the listener from
 * setOnItemClickListener.
 */
package com.dy.aikexue.src.module.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.aikexue.src.R;

import java.util.List;

/**
 * Hot search keys straight from the caller's list; a tap hands the key to the listener.
 */
public class HotKeyAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is used as is and not copied, so its changes show after
     * notifyDataSetChanged; it must not be null.
     */
    private List<String> mDataList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void click(View view, String item);
    }

    public HotKeyAdapter(Context context, List<String> datas) {
        mContext = context;
        mDataList = datas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. The layout is inflated without a parent, so
        // the root's layout params are not applied.
        View view = convertView != null ? convertView : View.inflate(mContext, R.layout.rcp_search_item_history_text, null);
        TextView tvKey = (TextView) view.findViewById(R.id.tv_history_key);
        final String key = mDataList.get(position);
        tvKey.setText(key);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // mListener is read when the click happens, so a listener set after the rows
                    // were bound is still called.
                    mListener.click(v, key);
                }
            }
        });
        return view;
    }
}
