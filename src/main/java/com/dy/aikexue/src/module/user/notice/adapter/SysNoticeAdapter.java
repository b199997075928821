/*
 * Shows the notices of the one type ID given at construction, with type 13 counted as 12, and
 * opens a detail screen when one is tapped. refresh and next unwrap the NoticeBean and pass its
 * notice list to setData. A first page replaces the items and a next page appends to them. After
 * each change, setData passes the full item list to NoticeCenterActivity.MarkNotiRead. Binding
 * fills the title, intro, time, image and action label, and shows the header view only on the
 * first row.
 */
package com.dy.aikexue.src.module.user.notice.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.CommonAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.bean.NoticeBean;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.common.activity.WebViewActivity;
import com.dy.aikexue.src.module.detail.activity.ExamDetailActivity;
import com.dy.aikexue.src.module.user.notice.activity.NoticeCenterActivity;
import com.dy.aikexue.src.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;
import java.util.List;

public class SysNoticeAdapter extends CommonAdapter<NoticeBean> {
    private List<NoticeBean.DataBean.NoticeListBean> items;

    Context mContext;
    /**
     * The type ID kept in items. Beyond filtering, it also picks the action label text shown on
     * every row.
     */
    int type;

    public SysNoticeAdapter(Context context, int type) {
        super(context);
        mContext = context;
        items = new LinkedList<>();
        this.type = type;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public void setData(List<NoticeBean.DataBean.NoticeListBean> datas, boolean isNext) {
        // A null list is ignored, and so is an empty list on a next page (no notify, no mark). An
        // empty list on a first page clears items.
        if (datas != null && (datas.size() > 0 || !isNext)) {
            if (!isNext) {
                items.clear();
            }
            for (NoticeBean.DataBean.NoticeListBean item : datas) {
                int typeID = item.getTypeID();
                    // type 13 notices are listed together with type 12
                    if(typeID == 13) {
                        typeID = 12;
                    }
                    // Example: an adapter built with type 12 given items of types [10, 12, 13]
                    // keeps the 12 and 13 items. One built with 13 keeps nothing, since 13 is
                    // rewritten before the compare.
                    if (typeID == type) {
                        items.add(item);
                    }

            }
            notifyDataSetChanged();
            // Receives everything accumulated so far, not just the items of this page.
            NoticeCenterActivity.MarkNotiRead(mContext, items);
        }
    }

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.activity_sys_notice_item;
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, final int position) {
        if (holder != null && position <= getItemCount()) {
            setItemView(holder, position);
            LinearLayout contain = (LinearLayout) holder.findViewById(R.id.sys_notice_item_contain_ll);
            if (contain != null) {

                // The header sits inside the item layout and is made visible only for position 0,
                // so it appears once at the top of the list.
                View headt = holder.findViewById(R.id.headView);
                if (position == 0) {
                    headt.setVisibility(View.VISIBLE);
                } else {
                    headt.setVisibility(View.GONE);
                }


                // The item is looked up at tap time. The branch follows the item's own type ID,
                // not the adapter's type.
                contain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoticeBean.DataBean.NoticeListBean item = items.get(position);
                        switch (item.getTypeID()) {
                            case 13:
                            case 12:
                                String eid = item.getContentKey();
                                if (eid != null && !eid.equals("")) {
                                    // Spaces are removed before the key is used as the exam id.
                                    eid = eid.replaceAll(" ", "");
                                    ExamBean examBean = new ExamBean();
                                    examBean.set_id(eid);
                                    Intent intent = ExamDetailActivity.getJumpIntent(mContext, examBean);
                                    if (intent != null) {
                                        mContext.startActivity(intent);
                                    }
                                }
                                break;
                            case 10:

                                String link = item.getRedirectURL();
                                // A null or empty redirect link falls back to a fixed address.
                                if (link == null || link.equals("")) {
                                    link = "http://www.science-app.example/";
                                }
                                Intent intent1 = WebViewActivity.getJumpIntent(mContext, link, "通知详情");
                                if (intent1 != null) {
                                    mContext.startActivity(intent1);
                                }
                                break;

                        }
                    }
                });
            }
        }
    }

    private void setItemView(CommonHolder holder, int position) {
        // Bounds check on position before reading from items.
        if (items != null && position >= 0 && position <= items.size()) {
            NoticeBean.DataBean.NoticeListBean noticeBean = items.get(position);

            if (noticeBean != null && holder != null) {
                TextView tvTitle = (TextView) holder.findViewById(R.id.sys_notice_item_title);
                TextView tvTime = (TextView) holder.findViewById(R.id.sys_notice_item_time);
                TextView tvContent = (TextView) holder.findViewById(R.id.sys_notice_item_content);
                TextView tvGotoNotice = (TextView) holder.findViewById(R.id.sys_notice_item_goto);
                SimpleDraweeView ivNotice = (SimpleDraweeView) holder.findViewById(R.id.sys_notice_item_image);

                // Both title and intro fall back to fixed default texts when null or empty.
                String ttile = noticeBean.getContentTitle();
                if (ttile == null || ttile.equals("")) {
                    ttile = "这是一个默认的标题";
                }

                tvTitle.setText(ttile);

                String contentTxt = noticeBean.getContentIntro();
                if (contentTxt == null || contentTxt.equals("")) {
                    contentTxt = "这是一个默认的介绍";
                }

                tvContent.setText(contentTxt);

                tvTime.setText(Utils.formatDate(noticeBean.getCreateTime()));

                try {
                    Uri uri = Uri.parse(noticeBean.getContentImage());
                    ivNotice.setImageURI(uri);
                } catch (Exception e) {
                    // invalid image address: keep the view without an image
                }

                // The label depends on the adapter's type. For any other type, the label keeps
                // whatever text the layout gives it.
                switch (type) {
                    case 13:
                    case 12:
                        tvGotoNotice.setText("查看实验");
                        break;
                    case 10:
                        tvGotoNotice.setText("阅读全文");
                        break;
                }

            }
        }

    }

    @Override
    public String getItemDataPath() {
        return "data/noticeList";
    }

    @Override
    public void next(NoticeBean obj) {
        // Any null in the bean chain makes next a no-op.
        if (obj != null && obj.getData() != null && obj.getData().getNoticeList() != null) {
            setData(obj.getData().getNoticeList(), true);
        }
    }

    @Override
    public void refresh(NoticeBean obj) {
        if (obj != null && obj.getData() != null && obj.getData().getNoticeList() != null) {
            setData(obj.getData().getNoticeList(), false);
            NoticeCenterActivity.MarkNotiRead(mContext, items);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
