/*
 * Displays feedback suggestions, each with the author's nickname, text, post time, like count and
 * an optional reply with its own like count. call() receives each ListAllSuggestions response and
 * also merges its data/users map into mUsers, so getUserName can turn uids into nicknames; row
 * items come from the data/list path. Each row reuses one delete listener and two like listeners
 * stored in view tags and rebound to the current item on bind. Delete asks for confirmation, calls
 * the delete API and removes the row by id on success. Like calls the thumbs-up API, adds the
 * current uid to the local like list and rebinds the row by id.
 */
package com.dy.aikexue.src.module.user.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ObjectValueUtil;
import com.aldeza.view.helper.adapter.SimpleAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.bean.ListAllSuggestions;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.TimeFormatUtil;
import com.dy.aikexue.src.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackListAdapter extends SimpleAdapter<ListAllSuggestions, ListAllSuggestions.DataBean.ListBean> {

    /**
     * Uid-to-user lookup that only grows across responses; a later response carrying the same uid
     * replaces the earlier entry.
     */
    private Map<String, LoginBean.Data.LoginUserBean> mUsers;

    public FeedbackListAdapter(Context context) {
        super(context);
        mUsers = new HashMap<>();
    }

    @Override
    public void call(ListAllSuggestions obj) {
        super.call(obj);
        Object o = ObjectValueUtil.getInstance().getValueObject(obj, "data/users");
        if (o != null) {
            // Only the raw Map type is checked at runtime, so the entry types are first checked
            // when getUserName reads a value.
            Map<String, LoginBean.Data.LoginUserBean> m = (Map<String, LoginBean.Data.LoginUserBean>) o;
            mUsers.putAll(m);
        }
    }


    @Override
    public int getLayoutId(int itemType) {
        return R.layout.rcp_item_feedback_layout;
    }

    @Override
    public void bindViewHolder(CommonHolder holder, int position, ListAllSuggestions.DataBean.ListBean object, int type) {
        TextView tvName = (TextView) holder.findViewById(R.id.tvName);
        TextView tvContent = (TextView) holder.findViewById(R.id.tvContent);
        TextView tvTime = (TextView) holder.findViewById(R.id.tvTime);
        TextView tvDelete = (TextView) holder.findViewById(R.id.tvDelete);
        View likeLayout = holder.findViewById(R.id.likeLayout);
        SimpleDraweeView imgLike = (SimpleDraweeView) holder.findViewById(R.id.imgLike);
        TextView tvLike = (TextView) holder.findViewById(R.id.tvLikeCount);

        View lineHead = holder.findViewById(R.id.lineHead);

        TextView tvReplyLike = (TextView) holder.findViewById(R.id.tvReplyLikeCount);
        SimpleDraweeView imgReplyLike = (SimpleDraweeView) holder.findViewById(R.id.imgReplyLike);
        View replyLikeLayout = holder.findViewById(R.id.replyLikeLayout);

        View replyLayout = holder.findViewById(R.id.replyLayout);
        TextView tvReplyContent = (TextView) holder.findViewById(R.id.tvReplyContent);
        TextView tvReplyTime = (TextView) holder.findViewById(R.id.tvReplyTime);


        // Unknown uids show "- -" instead of a nickname.
        String nickName = getUserName(object.getUid());
        String context = object.getContext() == null ? "" : object.getContext();
        long createTime = object.getCreateTime();
        ListAllSuggestions.DataBean.ListBean.ReplyBean replyBean = object.getReply();


        DeleteFeedbackClickListener clickListener;
        // Tag-cached listeners are created once per row view and rebound through setData, so
        // recycled views never stack listeners and every click acts on the item currently bound.
        if (tvDelete.getTag() == null) {
            clickListener = new DeleteFeedbackClickListener();
            tvDelete.setTag(clickListener);
            tvDelete.setOnClickListener(clickListener);
        } else {
            clickListener = (DeleteFeedbackClickListener) tvDelete.getTag();
        }


        LikeClickListener likeClickListener;
        if (likeLayout.getTag() == null) {
            likeClickListener = new LikeClickListener();
            likeLayout.setTag(likeClickListener);
            likeLayout.setOnClickListener(likeClickListener);
        } else {
            likeClickListener = (LikeClickListener) likeLayout.getTag();
        }

        LikeClickListener replyLikeClickListener;
        if (replyLikeLayout.getTag() == null) {
            replyLikeClickListener = new LikeClickListener();
            replyLikeLayout.setOnClickListener(replyLikeClickListener);
            replyLikeLayout.setTag(replyLikeClickListener);
        } else {
            replyLikeClickListener = (LikeClickListener) replyLikeLayout.getTag();
        }


        lineHead.setBackgroundColor(getColor(R.color.common_colorPrimary));
        tvName.setText(nickName);
        tvContent.setText(context);
        tvTime.setText(TimeFormatUtil.formatPostTime(getContext(), createTime));

        setZanStyle(object, imgLike, tvLike, false);

        clickListener.setData(object);
        likeClickListener.setData(object, false);
        replyLikeClickListener.setData(object, true);


        // Delete is offered only on the current user's own items; the item's uid must be non-null
        // since equals is called on it.
        if (object.getUid().equals(SSO.getUid())) {
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            tvDelete.setVisibility(View.GONE);
        }

        // The reply block appears only when the reply has non-empty text; TextUtils.isEmpty treats
        // null and "" alike.
        if (replyBean != null && !TextUtils.isEmpty(replyBean.getContext())) {
            replyLayout.setVisibility(View.VISIBLE);
            String s = replyBean.getContext() == null ? "" : replyBean.getContext();
            long replyCreateTime = replyBean.getCreateTime();
            setZanStyle(object, imgReplyLike, tvReplyLike, true);
            tvReplyContent.setText(s);
            tvReplyTime.setText(TimeFormatUtil.formatPostTime(getContext(), replyCreateTime));
        } else {
            replyLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Picks the suggestion's or the reply's like list, treating a missing reply or list as empty;
     * the icon and count are highlighted when the current uid is in the list, and the count is the
     * list size, e.g. two uids show "2".
     */
    private void setZanStyle(ListAllSuggestions.DataBean.ListBean bean, SimpleDraweeView img, TextView tvLike, boolean isReply) {
        List<String> likeList;
        if (isReply) {
            if (bean.getReply() == null) {
                likeList = new ArrayList<>();
            } else {
                likeList = bean.getReply().getThumpUp();
            }
        } else {
            likeList = bean.getThumpUp();
        }
        likeList = likeList == null ? new ArrayList<>() : likeList;
        boolean isZan = likeList.contains(SSO.getUid());
        if (isZan) {
            tvLike.setTextColor(getColor(R.color.common_colorPrimary));
            img.setImageResource(R.drawable.rcp_img_orange_like);
        } else {
            tvLike.setTextColor(getColor(R.color.common_color_four));
            img.setImageResource(R.drawable.rcp_img_gray_like);
        }
        tvLike.setText(""+likeList.size());
    }


    @Override
    public String getItemDataPath() {
        return "data/list";
    }


    private String getUserName(String id) {
        LoginBean.Data.LoginUserBean usr = mUsers.get(id);
        if (usr != null) {
            return usr.getNickName();
        }
        return "- -";
    }

    class DeleteFeedbackClickListener implements View.OnClickListener {
        ListAllSuggestions.DataBean.ListBean bean;

        private void setData(ListAllSuggestions.DataBean.ListBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            if (bean != null) {
                final ListAllSuggestions.DataBean.ListBean target = bean;
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The button labelled with rcp_confirm is registered as the negative button and
                // runs the deletion; the rcp_cancel button has no listener and only dismisses the
                // dialog.
                builder.setMessage(getString(R.string.rcp_feedback_confirm_delete))
                        .setNegativeButton(getString(R.string.rcp_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteFeedback(target);
                            }
                        })
                        .setPositiveButton(getString(R.string.rcp_cancel), null)
                        .setTitle(getString(R.string.rcp_prompted))
                        .create()
                        .show();

            }
        }

        /**
         * Deletes the currently bound bean.
         */
        private void confirmDelete() {
            deleteFeedback(bean);
        }

        /**
         * The bean is captured when the dialog opens, so a later rebind of this row does not change
         * which feedback is deleted.
         */
        private void deleteFeedback(ListAllSuggestions.DataBean.ListBean target) {
            // Sends the session token and the feedback id; the observer keeps the same target so
            // success removes exactly that id.
            HttpDataGet<CommonBean> httpData = AKXApiServer.api().usrDeleteSuggestion(SSO.getToken(), target.getId());
            httpData.register(new ObsDeleteFeedback(target));
            httpData.execute();
        }

        class ObsDeleteFeedback extends ObserverAdapter<CommonBean> {
            private ListAllSuggestions.DataBean.ListBean bean;

            public ObsDeleteFeedback(ListAllSuggestions.DataBean.ListBean bean) {
                this.bean = bean;
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (bean != null) {
                    showSnackbar(getString(R.string.rcp_feedback_delete_error));
                }
            }

            @Override
            public void onNext(CommonBean commonBean) {
                super.onNext(commonBean);
                // Removal goes by id rather than by position, because the row may have moved
                // between the click and the response.
                removeByFeedbackId(bean.getId());
                showSnackbar(getString(R.string.rcp_feedback_delete_success));
            }
        }
    }

    class LikeClickListener implements View.OnClickListener {
        private ListAllSuggestions.DataBean.ListBean bean;
        private boolean isLikeReply;

        private void setData(ListAllSuggestions.DataBean.ListBean bean, boolean isLikeReply) {
            this.bean = bean;
            this.isLikeReply = isLikeReply;
        }

        @Override
        public void onClick(View view) {
            // Likes are one-way: if the current uid is already in the relevant list a snackbar is
            // shown and no request is sent; for a reply with no reply object or no like list, the
            // check is skipped and the request goes out.
            if (bean != null) {
                if (isLikeReply) {
                    if (bean.getReply() != null && bean.getReply().getThumpUp() != null) {
                        if (bean.getReply().getThumpUp().contains(SSO.getUid())) {
                            showSnackbar(getString(R.string.rcp_feedback_is_like));
                            return;
                        }
                    }
                } else {
                    if (bean.getThumpUp() != null) {
                        if (bean.getThumpUp().contains(SSO.getUid())) {
                            showSnackbar(getString(R.string.rcp_feedback_is_like));
                            return;
                        }
                    }
                }
                // The type argument "reply" targets the reply, and an empty string targets the
                // suggestion itself.
                HttpDataGet<CommonBean> dataGet = AKXApiServer.api().thumpUpSuggestion(SSO.getToken(), isLikeReply ? "reply" : "", bean.getId());
                dataGet.register(new ObsLike(bean, isLikeReply));
                dataGet.execute();
            }
        }

        class ObsLike extends ObserverAdapter<CommonBean> {
            ListAllSuggestions.DataBean.ListBean bean;
            boolean isReply;

            ObsLike(ListAllSuggestions.DataBean.ListBean bean, boolean isReply) {
                this.bean = bean;
                this.isReply = isReply;
            }

            @Override
            public void onNext(CommonBean commonBean) {
                super.onNext(commonBean);
                // Success updates the local bean instead of reloading. Null like lists are
                // replaced with empty ones first so add cannot fail, then the uid is added once.
                // notifyByFeedbackId rebinds the row, so setZanStyle shows the highlighted icon
                // and a count raised by one, e.g. 3 becomes 4.
                if (bean != null) {
                    if (bean.getThumpUp() == null) {
                        bean.setThumpUp(new ArrayList<>());
                    }
                    if (bean.getReply() != null) {
                        if (bean.getReply().getThumpUp() == null) {
                            bean.getReply().setThumpUp(new ArrayList<>());
                        }
                    }

                    if (isReply) {
                        if (bean.getReply() != null) {
                            if (!bean.getReply().getThumpUp().contains(SSO.getUid())) {
                                bean.getReply().getThumpUp().add(SSO.getUid());
                            }
                        }
                    } else {
                        if (!bean.getThumpUp().contains(SSO.getUid())) {
                            bean.getThumpUp().add(SSO.getUid());
                        }
                    }
                    notifyByFeedbackId(bean.getId());
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                showSnackbar(getString(R.string.rcp_feedback_like_error));
            }
        }
    }

    private void showSnackbar(String string) {
        // Assumes the adapter's context is a BaseActivity; any other context type throws
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) getContext();
        activity.showSnackBarShort(string);
    }


    private void notifyByFeedbackId(String id) {
        // Linear scan that rebinds only the first item with a matching id; no match means no
        // update.
        for (int i = 0; i < getListData().size(); i++) {
            ListAllSuggestions.DataBean.ListBean bean = getListData().get(i);
            if (bean.getId().equals(id)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    private void removeByFeedbackId(String id) {
        for (int i = 0; i < getListData().size(); i++) {
            ListAllSuggestions.DataBean.ListBean bean = getListData().get(i);
            if (bean.getId().equals(id)) {
                getListData().remove(i);
                notifyItemRemoved(i);
                // Rows after the removed index have shifted up by one, so the range change asks
                // the RecyclerView to rebind them from index i on.
                notifyItemRangeChanged(i, getListData().size());
                break;
            }
        }
    }


}
