/*
 * Feeds a RecyclerView from a list of image URLs, one SimpleDraweeView item per URL. refresh
 * replaces the whole list. The list size then decides every item's image width, both when a holder
 * is built and again on each bind. The first item also shows headView.
 */
package com.dy.aikexue.csdk.view.dialog.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldeza.util.ScreenUtil;
import com.dy.aikexue.csdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ExamDetailDialogAdapter extends RecyclerView.Adapter<ExamDetailDialogAdapter.VH> {

    private Context mContext;
    private List<String> mList;

    public ExamDetailDialogAdapter(Context context, int width) {
        mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * A null list clears the adapter and leaves an empty view. The old size is read before clear
     * so the removal notice covers exactly the rows that were there. The change notice and the
     * full data-set notice then make every row rebind with the new URLs and widths.
     */
    public void refresh(List<String> lists) {
        int rid = mList.size();
        mList.clear();
        notifyItemRangeRemoved(0, rid);
        if (lists != null) {
            mList.addAll(lists);
        }
        notifyItemRangeChanged(0, mList.size());
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_item_exam_dialog_list_layout, null, false);
        VH vh = new VH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Only position 0 shows headView, and endView shows on every row. A recycled first-row
        // holder therefore has headView hidden again when it is reused at a later position.
        if (position == 0) {
            holder.headView.setVisibility(View.VISIBLE);
            holder.endView.setVisibility(View.VISIBLE);
        } else {
            holder.headView.setVisibility(View.GONE);
            holder.endView.setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams par = holder.imgPhoto.getLayoutParams();
        // One image takes the screen width less 85dp. With two or more images the integer division
        // comes first: on a 1080px screen, 1080 / 4 = 270 and 270 * 2.5 gives 675px, about 1.6
        // images across.
        par.width = mList.size() <= 1
                ? ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 85)
                : (int) (ScreenUtil.getScreenWidth(mContext) / 4 * 2.5);
        holder.imgPhoto.setLayoutParams(par);
        String rul = mList.get(position);
        // A null URL is passed on as an empty string rather than null.
        holder.imgPhoto.setImageURI(rul == null ? "" : rul);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class VH extends RecyclerView.ViewHolder {
        SimpleDraweeView imgPhoto;
        View headView;
        View endView;

        public VH(View itemView) {
            super(itemView);
            imgPhoto = (SimpleDraweeView) itemView.findViewById(R.id.imgPhoto);
            headView = itemView.findViewById(R.id.headView);
            endView = itemView.findViewById(R.id.endView);
            ViewGroup.LayoutParams par = imgPhoto.getLayoutParams();
            // The width is set when the holder is created, from the list size at that moment, and
            // is set again on every bind so reused holders follow the current list size.
            if (mList.size() <= 1) {
                par.width = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 85);
            } else {
                par.width = (int) (ScreenUtil.getScreenWidth(mContext) / 4 * 2.5);
            }
            imgPhoto.setLayoutParams(par);
        }
    }
}
