/*
 * Lists coin recharge packages, each row showing a coin amount and a price button. refresh
 * replaces the list contents, and a buy click opens one shared BuyCoinDialog for that row's coin
 * count.
 */
package com.dy.aikexue.src.module.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.CommonAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.bean.RechargeBean;
import com.dy.aikexue.src.view.dialog.BuyCoinDialog;

import java.util.ArrayList;
import java.util.List;

public class RechargeAdapter extends CommonAdapter<Object> {
    private List<RechargeBean> mList;

    /**
     * Created lazily on the first buy click and reused for every row afterwards; getBuyDialog
     * returns null until then.
     */
    private BuyCoinDialog mBuyDialog;

    public RechargeAdapter(Context context) {
        super(context);
        mList = new ArrayList<>();

    }

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        TextView tvCount = (TextView) holder.findViewById(R.id.tvCount);
        Button btBuy = (Button) holder.findViewById(R.id.btBuy);
        RechargeBean bean = mList.get(position);
        float coinCount = bean.getCoinCount();
        float money = bean.getMoney();

        btBuy.setOnClickListener(new OnClickRecharge(coinCount));

        // Coins shown with two decimals, e.g. 100 becomes "100.00" plus the coin label; the price
        // is rounded to a whole number, e.g. 6.5 shows "￥7".
        tvCount.setText(String.format("%.2f",coinCount) + getContext().getString(R.string.rcp_coin));
        btBuy.setText("￥" + String.format("%.0f",money));
    }

    public void refresh(List<RechargeBean> list) {
        int oldCount = mList.size();
        mList.clear();
        // Removes all old rows before inserting; a null list leaves the adapter empty and inserts
        // zero rows.
        notifyItemRangeRemoved(0, oldCount);

        if (list != null) {
            mList.addAll(list);
        }
        notifyItemRangeInserted(0, mList.size());
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.rcp_item_recharge_layout;
    }

    private void showLoading() {
        // Assumes the context is a BaseActivity; any other context type throws ClassCastException
        // here and in hideLoading.
        BaseActivity activity = (BaseActivity) getContext();
        activity.showLoading();
    }

    private void hideLoading() {
        BaseActivity activity = (BaseActivity) getContext();
        activity.hideLoadingDialog();
    }


    class OnClickRecharge implements View.OnClickListener {
        private float coinCount;

        OnClickRecharge(float coinCount) {
            this.coinCount = coinCount;
        }

        @Override
        public void onClick(View v) {
            if (mBuyDialog == null) {
                mBuyDialog = new BuyCoinDialog(getContext());
            }
            mBuyDialog.show(coinCount);

        }
    }

    public BuyCoinDialog getBuyDialog() {
        return mBuyDialog;
    }
}
