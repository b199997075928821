/*
 * Shows an exam detail list made of an optional description header followed by exam rows, all
 * backed by one mixed list whose element class picks the view type. The header holds text and a
 * horizontal strip of 16:9 images run by an inner adapter. Each exam row shows a title, text, an
 * image, an optional tab label and an AKXExamDownloadView. Every such action view is kept in
 * mHolderActionViews so unBindView can unbind them all; refresh does this first, and setData binds
 * again when a row is shown. Tapping a row opens ExamDetailActivity for the bean the row holds.
 */
package com.dy.aikexue.src.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldeza.util.ScreenUtil;
import com.dy.aikexue.csdk.bean.DetailDescriptionBean;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.view.AKXExamDownloadView;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.detail.activity.ExamDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ExamDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_EXAM = 2;
    private Context mContext;
    /**
     * Holds a DetailDescriptionBean at index 0 when one was given, then the ExamBean entries in
     * caller order.
     */
    private List<Object> mList;
    /**
     * Action views that may be bound. Holder constructors and setData add to it, and only
     * unBindView empties it.
     */
    private List<AKXExamDownloadView> mHolderActionViews = new ArrayList<>();
    /**
     * Copied from refresh; it decides whether each exam row's button area shows.
     */
    private boolean mIsShowBt;

    public ExamDetailAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * Order matters here: action views are unbound before the list changes, and mIsShowBt is set
     * before any rebind reads it. The old size is captured before clear so the removal notice
     * covers the rows that existed. A null argument just leaves out the header or the exams, and
     * two nulls give an empty list.
     */
    public void refresh(DetailDescriptionBean descriptionBean, List<ExamBean> lists, boolean isShowBt) {
        unBindView();
        mIsShowBt = isShowBt;
        int rid = mList.size();
        mList.clear();
        notifyItemRangeRemoved(0, rid);
        if (descriptionBean != null) {
            mList.add(descriptionBean);
        }
        if (lists != null) {
            mList.addAll(lists);
        }
        notifyItemRangeChanged(0, mList.size());
        notifyDataSetChanged();
    }

    /**
     * Unbinds every tracked action view and forgets them. Rows still on screen bind again and
     * re-register the next time they pass through setData.
     */
    public void unBindView() {
        for (AKXExamDownloadView view : mHolderActionViews) {
            view.unBind();
        }
        mHolderActionViews.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not an ExamBean is treated as the header; besides exams, refresh
        // only ever adds a DetailDescriptionBean.
        Object object = mList.get(position);
        if (object instanceof ExamBean) {
            return TYPE_EXAM;
        } else {
            return TYPE_HEAD;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields the two known types, so a holder is always built here.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_EXAM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.rcp_exam_list_item, null, false);
            holder = new ExamVH(view);
        } else if (viewType == TYPE_HEAD) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.rcp_item_detail_description, null, false);
            holder = new HeadVH(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadVH) {
            HeadVH headVH = (HeadVH) holder;
            // The casts match the list contents because the view type came from the same element's
            // class.
            DetailDescriptionBean item = (DetailDescriptionBean) mList.get(position);
            headVH.setData(item);
        } else if (holder instanceof ExamVH) {
            ExamBean item = (ExamBean) mList.get(position);
            ExamVH examVH = (ExamVH) holder;
            examVH.setData(item);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ExamVH extends RecyclerView.ViewHolder {
        SimpleDraweeView imgPhoto;
        TextView tvName;
        TextView tvContent;
        View btLayout;
        ExamBean examBean;
        AKXExamDownloadView actionView;
        TextView tvInfo;
        View infoLayout;

        /**
         * A null bean leaves every view, and examBean, as they were bound before. Otherwise a null
         * title, description or image becomes an empty string, and an empty or null tab text hides
         * the info area.
         */
        public void setData(ExamBean bean) {
            if (bean != null) {
                examBean = bean;
                String title = bean.getTitle();
                String image = bean.getImage();
                String desc = bean.getDesc();
                String shouldTabText = bean.getShouldTabText();
                tvName.setText(title == null ? "" : title);
                tvContent.setText(desc == null ? "" : desc);
                imgPhoto.setImageURI(image == null ? "" : image);
                actionView.setData(bean);
                if (TextUtils.isEmpty(shouldTabText)) {
                    infoLayout.setVisibility(View.GONE);
                } else {
                    infoLayout.setVisibility(View.VISIBLE);
                    tvInfo.setText(shouldTabText);
                }
                if (mIsShowBt) {
                    btLayout.setVisibility(View.VISIBLE);
                } else {
                    btLayout.setVisibility(View.GONE);
                }
                // A holder may come back after unBindView with its view detached. The check
                // rebinds it once, tracks it again and avoids binding twice.
                if (!actionView.isBind()) {
                    actionView.bind();
                    if (!mHolderActionViews.contains(actionView)) {
                        mHolderActionViews.add(actionView);
                    }
                }
            }
        }

        public ExamVH(View itemView) {
            super(itemView);
            actionView = itemView.findViewById(R.id.actionView);
            imgPhoto = (SimpleDraweeView) itemView.findViewById(R.id.dv_exam_img);
            tvName = (TextView) itemView.findViewById(R.id.tv_exam_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_exam_content);
            btLayout = itemView.findViewById(R.id.rl_exam_bt_layout);
            tvInfo = itemView.findViewById(R.id.tvInfo);
            infoLayout = itemView.findViewById(R.id.infoLayout);
            itemView.setOnClickListener(new ClickItem());
            // The theme colour is set once per holder, and recycled holders keep it.
            actionView.setThemeColor(mContext.getResources().getColor(R.color.common_colorPrimary), Color.WHITE);
            // The view is registered at creation so unBindView also reaches views of holders that
            // have not been bound yet.
            mHolderActionViews.add(actionView);
        }

        class ClickItem implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // examBean stays null until the first setData with a non-null bean, so taps before
                // then do nothing.
                if (examBean != null) {
                    mContext.startActivity(ExamDetailActivity.getJumpIntent(mContext, examBean));
                }
            }
        }
    }

    class HeadVH extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView tvContent;
        ImageAdapter adapter;
        View bottomLine;

        void setData(DetailDescriptionBean bean) {
            String content = bean == null ? "" : bean.getDes();
            // The divider shows only when the list holds more than the header, that is, when exam
            // rows follow it.
            if (mList.size() > 1) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }
            tvContent.setText(content == null ? "" : content);
            // The image strip is hidden for a null bean or for a null or empty image list. The
            // inner adapter is refreshed only with a non-empty list, which its refresh needs
            // because it adds the list without a null check.
            if (bean == null || bean.getImgs() == null || bean.getImgs() == null || bean.getImgs().isEmpty()) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                adapter.refresh(bean.getImgs());
            }
        }

        public HeadVH(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            bottomLine = itemView.findViewById(R.id.bottomLine);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            // Sets a horizontal layout for the image strip, and turns nested scrolling off so the
            // strip does not join the outer list's nested scroll.
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            adapter = new ImageAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(false);
        }
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MVH> {
        private List<String> imgs = new ArrayList<>();

        /**
         * Follows the same pattern as the outer refresh; strings must not be null, because addAll
         * would throw.
         */
        public void refresh(List<String> strings) {
            int rid = imgs.size();
            imgs.clear();
            notifyItemRangeRemoved(0, rid);
            imgs.addAll(strings);
            notifyItemRangeChanged(0, imgs.size());
            notifyDataSetChanged();
        }


        @Override
        public MVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.rcp_item_exam_img_layout, null, false);
            MVH vh = new MVH(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(MVH holder, int position) {
            String img = imgs.get(position);
            holder.imgPhoto.setImageURI(img);
            ViewGroup.LayoutParams params = holder.imgPhoto.getLayoutParams();
            // The cast holds because MVH installs RecyclerView.LayoutParams on the view.
            RecyclerView.LayoutParams par = (RecyclerView.LayoutParams) params;
            // Each image gets a 15dp left margin, and only the last one also gets a 15dp right
            // margin, so the strip ends with the same gap it starts with.
            if (position == imgs.size() - 1) {
                par.setMargins(ScreenUtil.dip2px(mContext, 15), 0, ScreenUtil.dip2px(mContext, 15), 0);
            } else {
                par.setMargins(ScreenUtil.dip2px(mContext, 15), 0, 0, 0);
            }
            holder.imgPhoto.setLayoutParams(par);
        }

        @Override
        public int getItemCount() {
            return imgs.size();
        }

        class MVH extends RecyclerView.ViewHolder {
            SimpleDraweeView imgPhoto;

            public MVH(View itemView) {
                super(itemView);
                // The root of the inflated layout must be the SimpleDraweeView itself.
                imgPhoto = (SimpleDraweeView) itemView;
                // These are integer steps: on a 1080px screen, 1080 / 3 * 2 = 720 and 720 / 16 * 9
                // = 405, giving a 16:9 image two thirds of the screen wide.
                int width = ScreenUtil.getScreenWidth(mContext) / 3 * 2;
                int height = width / 16 * 9;
                ViewGroup.LayoutParams par = new RecyclerView.LayoutParams(width, height);
                imgPhoto.setLayoutParams(par);
            }
        }
    }
}
