/*
 * Shows coin-earning tasks in a RecyclerView, each row with a name, a description, a coin reward
 * and a receive button. Callers pass new task lists to refresh. When nothing is held yet, the rows
 * are simply inserted. Otherwise refreshAction diffs the held list against the new one, dispatches
 * the changes and keeps the new list as the source for binding. Each receive button reuses one
 * ClickReceive kept in its tag and rebound to the current bean, so a tap runs that bean's click
 * action.
 */
package com.dy.aikexue.src.module.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.util.DiffUtil;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.CommonAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.activity.FeedbackActivity;
import com.dy.aikexue.src.module.user.bean.CoinTaskBean;

import java.util.ArrayList;
import java.util.List;

public class CoinTaskAdapter extends CommonAdapter<CoinTaskBean> {

    /**
     * Source for getItemCount and onBindViewHolder; refreshAction replaces it with the caller's
     * list object after dispatching updates.
     */
    private List<CoinTaskBean> mList = new ArrayList<>();

    public CoinTaskAdapter(Context context) {
        super(context);

    }

    public void refresh(List<CoinTaskBean> list) {
        // An empty held list means nothing is on screen, so a plain range insert is enough, e.g. 5
        // incoming tasks give notifyItemRangeInserted(0, 5); an empty incoming list keeps the held
        // list empty, so the next call lands here again.
        if (mList.size() == 0) {
            mList.addAll(list);
            notifyItemRangeInserted(0, mList.size());
        } else {
            refreshAction(mList, list);
        }
    }

    public void refreshAction(final List<CoinTaskBean> oldList, final List<CoinTaskBean> newList) {
        DiffUtil.DiffResult diffUtil = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows are matched by name alone, so two tasks with the same name count as one
                // item and a renamed task becomes a removal plus an insertion.
                return newList.get(newItemPosition).getName().equals(oldList.get(oldItemPosition).getName());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                CoinTaskBean newBean = newList.get(newItemPosition);
                CoinTaskBean oldBean = oldList.get(oldItemPosition);
                // Name and description must be non-null because equals is called on them; the
                // click listener is compared by reference, so a new listener object on an
                // otherwise equal task still counts as changed and rebinds the row.
                if (newBean.isReceive() == oldBean.isReceive()
                        && newBean.getName().equals(oldBean.getName())
                        && newBean.getCoinAddCount() == oldBean.getCoinAddCount()
                        && newBean.getDes().equals(oldBean.getDes())
                        && newBean.getClickActionListener() == oldBean.getClickActionListener()) {
                    return true;
                }
                return false;
            }
        }, true);
        // The true argument makes DiffUtil detect moves; mList is swapped right after dispatch so
        // later binds read positions from the new list.
        diffUtil.dispatchUpdatesTo(this);
        mList = newList;

    }


    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        CoinTaskBean bean = mList.get(position);
        TextView tvName = (TextView) holder.findViewById(R.id.tvName);
        TextView tvDes = (TextView) holder.findViewById(R.id.tvDes);
        TextView tvGold = (TextView) holder.findViewById(R.id.tvGold);
        Button btReceive = (Button) holder.findViewById(R.id.btReceive);
        ClickReceive clickReceive;
        // The tag keeps one ClickReceive per button view, so a recycled row gets no extra
        // listeners and only its bean is swapped by setData at the end of the bind.
        if (btReceive.getTag() == null) {
            clickReceive = new ClickReceive();
            btReceive.setOnClickListener(clickReceive);
            btReceive.setTag(clickReceive);
        } else {
            clickReceive = (ClickReceive) btReceive.getTag();
        }

        if (bean.isReceive()) {
            btReceive.setText(bean.getNotText());
            btReceive.setEnabled(false);
        } else {
            btReceive.setEnabled(true);
            btReceive.setText(bean.getNormalText());
        }
        holder.getItemView().setOnClickListener(new ItemClick(bean.getName()));
        tvName.setText(String.format(getString(R.string.rcp_coin_task_name), bean.getName()));
        // Reward shown with a leading plus, e.g. a count of 10 shows "+10".
        tvGold.setText("+" + bean.getCoinAddCount());
        tvDes.setText(bean.getDes());
        clickReceive.setData(bean);
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.rcp_item_coin_task;
    }

    class ItemClick implements View.OnClickListener {

        private String mTitle;

        public ItemClick(String title) {
            this.mTitle = title;
        }

        @Override
        public void onClick(View v) {
            if (mTitle != null) {
                // Only a row whose task name equals the feedback string resource opens
                // FeedbackActivity; a click on any other row does nothing.
                if (mTitle.equals(getContext().getString(R.string.rcp_feedback))) {
                    getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
                }
            }

        }
    }

    /**
     * Holds no adapter reference; until setData is called, or when the bean has no click action
     * listener, a tap does nothing.
     */
    static class ClickReceive implements View.OnClickListener {
        CoinTaskBean bean;

        private void setData(CoinTaskBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            if (bean != null) {
                if (bean.getClickActionListener() != null) {
                    bean.getClickActionListener().action();
                }
            }
        }
    }
}
