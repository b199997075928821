package com.aldeza.view.helper.adapter;

import android.content.Context;

import com.aldeza.util.ObjectValueUtil;
import com.aldeza.view.helper.holder.CommonHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A CommonAdapter whose rows I are the list found in each reply T at getItemDataPath().
 */
public abstract class SimpleAdapter<T, I> extends CommonAdapter<T> {
    private final List<I> mListData = new ArrayList<>();

    public SimpleAdapter(Context context) {
        super(context);
    }

    /**
     * The rows themselves; a change to them needs a notify call.
     */
    public List<I> getListData() {
        return mListData;
    }

    public abstract void bindViewHolder(CommonHolder holder, int position, I object, int type);

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        bindViewHolder(holder, position, mListData.get(position), getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * The rows become the list of data.
     */
    @Override
    public void refresh(T data) {
        mListData.clear();
        addRows(data);
        notifyDataSetChanged();
    }

    /**
     * The list of data is added after the rows.
     */
    @Override
    public void next(T data) {
        int start = mListData.size();
        addRows(data);
        notifyItemRangeInserted(start, mListData.size() - start);
    }

    @SuppressWarnings("unchecked")
    private void addRows(T data) {
        Object rows = ObjectValueUtil.getInstance().getValueObject(data, getItemDataPath());
        if (rows instanceof List) {
            mListData.addAll((List<I>) rows);
        }
    }
}
