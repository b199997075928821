/*
 * Lists coin-to-coupon exchange options and lets the user trade coins for one. refresh keeps the
 * whole CoinExchangeBean in mBean as shared state, holding the total coins and whether a
 * conversion already happened, and copies its options into mList for the rows. Binding enables a
 * row's button only when no conversion has happened and the total covers that option's cost. A
 * click sends the option's coin count and price to the convert API; on success a snackbar appears
 * and the returned coin number is posted through HandleMsg, and on error the server message is
 * shown.
 */
package com.dy.aikexue.src.module.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.helper.adapter.CommonAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.ConvertCoinToCouponsBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.bean.CoinExchangeBean;

import java.util.ArrayList;
import java.util.List;

public class IntegralCoinExchangeAdapter extends CommonAdapter<CoinExchangeBean> {
    /**
     * Row data for getItemCount and binding, copied from the bean's exchange list on each refresh.
     */
    private List<CoinExchangeBean.ExchangeBean> mList = new ArrayList<>();
    /**
     * Shared state read by every row during binding; set on refresh.
     */
    private CoinExchangeBean mBean;

    public IntegralCoinExchangeAdapter(Context context) {
        super(context);
    }

    @Override
    public void refresh(CoinExchangeBean item) {
        super.refresh(item);
        this.mBean = item;
        // Old rows are removed before new ones are inserted, e.g. 3 old and 4 new options give
        // remove(0, 3) then insert(0, 4); a null bean or null list leaves the list empty.
        int oldCount = mList.size();
        this.mList.clear();
        notifyItemRangeRemoved(0, oldCount);
        if (item != null) {
            if (item.getExchangeBeanList() != null) {
                this.mList.addAll(item.getExchangeBeanList());
                notifyItemRangeInserted(0, mList.size());
            }
        }
    }


    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        TextView tvTitle = (TextView) holder.findViewById(R.id.tvTitle);
        TextView tvCoin = (TextView) holder.findViewById(R.id.tvCoin);
        Button btReceive = (Button) holder.findViewById(R.id.btExchangeReceive);
        CoinExchangeBean.ExchangeBean bean = mList.get(position);
        boolean btEnable = false;
        // Example: with 120 total coins, an option costing 100 is enabled and one costing 150 is
        // disabled; once isConvert is true every row is disabled and shows the exchanged-today
        // label.
        if (!mBean.isConvert() && mBean.getTotalCoinCount() >= bean.getCoinCount()) {
            btEnable = true;
        }
        if (mBean.isConvert()) {
            btReceive.setText("今日已兑换");
        } else {
            btReceive.setText("兑换");
        }

        tvTitle.setText(bean.getTitle());
        tvCoin.setText("" + bean.getCoinCount());
        btReceive.setEnabled(btEnable);
        // A new lambda on each bind captures this row's bean, so a recycled button always sends
        // the current option's amounts, passed as strings.
        btReceive.setOnClickListener(view -> {

            HttpDataGet<ConvertCoinToCouponsBean> dataGet = AKXApiServer.api().convertCoinToCoupons(SSO.getToken(), "" + bean.getCoinCount(), "" + bean.getPrice());
            dataGet.register(new ObsConvertCoinToCoupons());
            dataGet.execute();
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.rcp_item_coin_exchange;
    }


    class ObsConvertCoinToCoupons extends ObserverAdapter<ConvertCoinToCouponsBean> {
        @Override
        public void onNext(ConvertCoinToCouponsBean convertCoinToCouponsBean) {
            super.onNext(convertCoinToCouponsBean);
            ConvertCoinToCouponsBean.DataBean dataBean = convertCoinToCouponsBean.getData();
            showSnackBarShort("优惠劵兑换成功");
            if (dataBean != null) {
                // The returned coin number is posted under a HandleMsg mark only when the response
                // carries data; the snackbar is shown either way.
                HandleMsg.handleMark("updateCoin2017.11.3", dataBean.getCoinNum());
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            showSnackBarShort(msg);
        }
    }

    public void showSnackBarShort(String msg) {
        // With a context that is not a BaseActivity, no message is shown.
        if (getContext() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getContext();
            activity.showSnackBarShort(msg);
        }
    }
}
