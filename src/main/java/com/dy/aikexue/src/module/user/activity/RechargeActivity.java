/*
 * Shows the user's coin balance and a fixed list of five recharge options, and refreshes the
 * balance from the server on start and on pull-to-refresh. onCreate fills the list before any
 * network call, then loadData registers InfoObs, which drives the refresh spinner and caches the
 * response in mBean. setCoinData reads the balance from that response and setCoinCount renders it
 * with a coloured number. The two annotated handlers receive purchase results: a success adds the
 * bought amount to the cached balance and redraws it.
 */
package com.dy.aikexue.src.module.user.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ObjectValueUtil;
import com.aldeza.view.CommonView;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.GetInfoInGame;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.adapter.RechargeAdapter;
import com.dy.aikexue.src.module.user.bean.RechargeBean;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout  mRefreshLayout;
    private CommonView          mCommonView;
    private TextView            mTvCount;
    private RecyclerView        mRecyclerView;
    private RechargeAdapter     mAdapter;
    /**
     * Last successful response. It stays null until the first load succeeds, and onError and
     * $buySuccess$ both check it.
     */
    private GetInfoInGame       mBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_recharge);
        // Order matters: init needs mRecyclerView from initView, and setListData needs the adapter
        // created in init.
        initView();
        init();
        initListener();
        setListData(true);//设置数据

        loadData();//获取数据

    }

    private void init() {
        mAdapter = new RechargeAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Builds five fixed entries, each enabled or disabled by isEnable. The first argument is
     * always ten times the second (6 gives 60.0, 300 gives 3000.0), and the adapter's list is
     * replaced with these entries.
     */
    private void setListData(boolean isEnable) {   //初始化  数据
        RechargeBean rechargeBean0 = new RechargeBean(6 * 10.0f, 6, isEnable);
        RechargeBean rechargeBean1 = new RechargeBean(30 * 10.0f, 30, isEnable);
        RechargeBean rechargeBean2 = new RechargeBean(60 * 10.0f, 60, isEnable);
        RechargeBean rechargeBean3 = new RechargeBean(30 * 100.0f, 300, isEnable);
        RechargeBean rechargeBean4 = new RechargeBean(60 * 100.0f, 600, isEnable);
        List<RechargeBean> beans = new ArrayList<>();
        beans.add(rechargeBean0);
        beans.add(rechargeBean1);
        beans.add(rechargeBean2);
        beans.add(rechargeBean3);
        beans.add(rechargeBean4);
        mAdapter.refresh(beans);

    }

    /**
     * 注册监听
     */
    private void initListener() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void setCoinCount(float count) { //珊瑚币

        // A negative count is shown as zero.
        if (count < 0) {
            count = 0;
        }
        mTvCount.setVisibility(View.VISIBLE);
        String str = String.format(getString(R.string.rcp_coin_remaining_coin), count);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(str);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.common_colorPrimary));
        // Colours the number, assuming it starts at index 2 and is printed with two decimals. For
        // example, 12.5 becomes "12.50" (length 5), so characters 2 to 7 are coloured.
        spanBuilder.setSpan(span, 2, String.format("%.2f", count).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvCount.setText(spanBuilder);

    }


    private void initView() {
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mCommonView = (CommonView) findViewById(R.id.commonView);
        mTvCount = (TextView) findViewById(R.id.tvCount); //珊瑚币数
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        setCommonView(mCommonView);
    }

    private void loadData() {
        // Requests the user info with the current SSO token. The result arrives through InfoObs,
        // so this is shared by the first load and by pull-to-refresh.
        HttpDataGet<GetInfoInGame> get = AKXApiServer.api().getInfoInGame(SSO.getToken());
        get.register(new InfoObs());
        get.execute();
    }


    @Override
    public void onRefresh() {
        loadData();
    }


    /**
     * Turns the spinner on in onBegin and off in onComplete. onNext switches to content and syncs
     * the balance.
     */
    class InfoObs extends ObserverAdapter<GetInfoInGame> {
        @Override
        public void onNext(GetInfoInGame value) {
            super.onNext(value);
            showContent();
            mBean = value;
            setCoinData(value);//同步珊瑚币
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // The error view is shown only if nothing has loaded yet, so a failed refresh keeps
            // the earlier content.
            if (mBean == null) {
                showError();
            }

        }

        @Override
        public void onBegin() {
            // Avoids re-triggering the spinner when the refresh came from the user's swipe, which
            // already shows it.
            if (!mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(true);
            }
        }
    }


    private void setCoinData(GetInfoInGame value) { //同步珊瑚币数据
        String key = "data/person/coinNum";
        // Looks up the nested data/person/coinNum value of the response by path and casts it to
        // float.
        float coinNum = (float) ObjectValueUtil.getInstance().getValueObject(value, key);
        setCoinCount(coinNum);
    }



    @Mark("buyCoinSuccess2017.11.20")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buySuccess$(float coinNum) {
        // Returns early if no info has loaded yet, because there is no balance to add to.
        if (mBean == null || mBean.getData() == null || mBean.getData().getPerson() == null) {
            return;
        }
        // Adds the purchased amount to the cached balance and writes it back. For example, 10 held
        // plus 60 bought gives 70, which setCoinData then renders.
        coinNum += mBean.getData().getPerson().getCoinNum();
        mBean.getData().getPerson().setCoinNum(coinNum);
        setCoinData(mBean);
    }

    @Mark("buyCoinError2017.11.20")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buyError$(String err) {
        showSnackBarShort(err);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's buy dialog may never have been created, so it is released only when
        // present.
        if (mAdapter.getBuyDialog() != null) {
            mAdapter.getBuyDialog().release();
        }

    }
}
