/*
 * Shows past search keywords in a list, one text row per string, reading straight from the
 * supplied list so changes to it show on the next redraw.
 */
package com.dy.aikexue.src.module.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.aikexue.src.R;

import java.util.ArrayList;

public class HistorySearchAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<String> mDataList;
    private boolean bgHighlight = false;

    public HistorySearchAdapter(Context context, ArrayList<String> datas) {
        mContext = context;
        mDataList = datas;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row is reused as it is; a new one is inflated with no parent.
        if (convertView != null){
            view = convertView;
        } else {
             view = View.inflate(mContext, R.layout.rcp_search_item_history_text,null);
        }
        TextView tvKey = (TextView) view.findViewById(R.id.tv_history_key);
        String keyStr = "";
        // A position past the end of the list shows an empty string instead of throwing.
        if (position < mDataList.size()) {
            keyStr = mDataList.get(position);
        }
        tvKey.setText(keyStr);
        return view;
    }
}
