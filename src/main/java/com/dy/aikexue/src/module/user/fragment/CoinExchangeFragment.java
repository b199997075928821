/*
 * Shows coin exchange options for a person record. setData may arrive before or after the view
 * exists: it always stores the bean, and init replays it once the adapter is built. Each call
 * wraps the bean's coin total and a convert flag in a CoinExchangeBean, adds a fixed list of four
 * coupon entries, and hands it to the adapter's refresh.
 */
package com.dy.aikexue.src.module.user.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.GetInfoInGame;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.adapter.IntegralCoinExchangeAdapter;
import com.dy.aikexue.src.module.user.bean.CoinExchangeBean;

import java.util.ArrayList;
import java.util.List;

public class CoinExchangeFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private IntegralCoinExchangeAdapter mAdapter;
    private GetInfoInGame.DataBean.PersonBean mBean;

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_coin_exchange;
    }

    @Override
    protected void init() {
        initView();
        initListener();
        // Applies a bean that was passed in before the view existed.
        if (mBean != null) {
            setData(mBean);
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new IntegralCoinExchangeAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListener() {
    }

    public void setData(GetInfoInGame.DataBean.PersonBean bean) {
        this.mBean = bean;
        if (mBean != null) {
            float coinNum = mBean.getCoinNum();
            // The convert flag is true only when getRemainConvert() is exactly 0.
            boolean isConvert = mBean.getRemainConvert() == 0;
            CoinExchangeBean coinExchangeBean = new CoinExchangeBean();
            coinExchangeBean.setConvert(isConvert);
            coinExchangeBean.setTotalCoinCount(coinNum);
            // The four coupon entries are constants built anew on each call; none of their values
            // come from the bean.
            List<CoinExchangeBean.ExchangeBean> list = new ArrayList<>();
            list.add(new CoinExchangeBean.ExchangeBean("六元优惠劵", 100, 6));
            list.add(new CoinExchangeBean.ExchangeBean("十二元优惠劵", 200, 12));
            list.add(new CoinExchangeBean.ExchangeBean("十八优惠劵", 300, 18));
            list.add(new CoinExchangeBean.ExchangeBean("三十优惠劵", 500, 30));
            coinExchangeBean.setExchangeBeanList(list);
            // Before init the adapter is null, so only the bean is stored and init applies it
            // later.
            if (mAdapter != null) {
                mAdapter.refresh(coinExchangeBean);
            }
        }
    }

}
