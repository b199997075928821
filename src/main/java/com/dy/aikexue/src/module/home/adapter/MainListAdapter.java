/*
 * Feeds a RecyclerView with exam preview items, each opening the detail screen for its exam when
 * tapped. `refresh` replaces the whole list, and each holder keeps one click listener whose exam
 * is reassigned on every bind.
 */
package com.dy.aikexue.src.module.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.detail.activity.ExamDetailActivity;
import com.dy.aikexue.src.view.ExamPreviewView;

import java.util.ArrayList;
import java.util.List;

public class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.VH> {

    private Context mContext;
    private List<ExamBean> mList;

    public MainListAdapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<>();
    }


    /*====================update data=========================*/

    public void refresh(List<ExamBean> list) {
        // Replaces the contents instead of appending. A null list leaves the adapter empty.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item layout is not given the RecyclerView's layout
        // params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.rcp_item_main_list_item_layout, null, false);
        VH vh = new VH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        ExamBean bean = mList.get(position);
        // Reused holders keep the same listener; updating its exam here makes a tap open the exam
        // now shown, not the one bound earlier.
        holder.clickItem.examBean = bean;
        String image = bean.getImage();
        String name = bean.getTitle();
        float price = bean.getPrice();
        // The duration text comes from `getShouldTabText`.
        String duration = bean.getShouldTabText();
        holder.previewView.setData(image, name, price, duration);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    class VH extends RecyclerView.ViewHolder {

        ExamPreviewView previewView;

        public VH(View itemView) {
            super(itemView);
            // `clickItem` is already set here, because field initializers run after `super` and
            // before the rest of the constructor body.
            itemView.setOnClickListener(clickItem);
            previewView = itemView.findViewById(R.id.previewView);
        }


        ClickItem clickItem = new ClickItem();

        class ClickItem implements View.OnClickListener {

            ExamBean examBean;

            @Override
            public void onClick(View v) {
                // Stays null until the holder is first bound, so a tap before binding does
                // nothing.
                if (examBean != null) {
                    mContext.startActivity(ExamDetailActivity.getJumpIntent(mContext, examBean));
                }
            }
        }

    }


}
