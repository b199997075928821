/*
 * Lists notices of one type, chosen by the "type" argument, in a swipe-refresh list with load-more
 * and an AKXStatusView for its status display. Every onResume re-reads the arguments, builds a new
 * request and adapter, and starts a refresh. onRefresh lets callers start another refresh on the
 * same list. getItems returns the list passed under "datas" when "isFromNotice" is true, and
 * otherwise whatever items already held, which is null until then.
 */
package com.dy.aikexue.src.module.user.notice.fragment;

import android.os.Bundle;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.view.DataSwipeRecyclerView;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.NoticeBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.view.AKXStatusView;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.notice.adapter.SysNoticeAdapter;

import java.util.List;

public class SysNoticeFragment extends BaseFragment {


    private static final String VALUE_BUNDLE = "bundle";
    SysNoticeAdapter adapter;
    HttpDataGet<NoticeBean> dataGet;


    private int type;
    private Boolean isFromNotice;
    Bundle bundle;
    private List<NoticeBean.DataBean.NoticeListBean> items;
    DataSwipeRecyclerView recyclerView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fram_sys_notice;
    }

    @Override
    protected void init() {
    }

    @Override
    public void onResume() {
        super.onResume();
        initVar();
    }

    void initVar() {
        recyclerView = (DataSwipeRecyclerView) findViewById(R.id.sys_notice_acty_recyclerwiew);
        recyclerView.setLoadMoreEnable(true);
        String token = SSO.getToken();
        bundle = getArguments();
        try {
            // With null arguments getInt throws, and the catch falls back to 12, the same default
            // used for a missing key.
            type = bundle.getInt("type", 12);
        } catch (Exception e) {
            type = 12;
        }

        try {
            isFromNotice = bundle.getBoolean("isFromNotice", false);
        } catch (Exception ex) {
            isFromNotice = false;
        }

        if (isFromNotice) {
            // This is only reached when the arguments are non-null, because a null bundle leaves
            // isFromNotice false.
            items = (List<NoticeBean.DataBean.NoticeListBean>) bundle.getSerializable("datas");
        }

        // Types 12 and 13 are fetched together as "12,13". Any other type is sent as its decimal
        // string, so 10 becomes "10".
        if (type == 12 || type == 13) {
            dataGet = AKXApiServer.api().getMyNotices(token, "12,13");
        } else {
            dataGet = AKXApiServer.api().getMyNotices(token, Integer.toString(type));
        }

        // The adapter gets the original type, so a 13 stays 13 here even though the request merged
        // both types.
        adapter = new SysNoticeAdapter(getContext(), type);
        AKXStatusView statusView = new AKXStatusView(getContext());
        recyclerView.setStatusView(statusView);
        recyclerView.setAdapter(adapter, dataGet);
        recyclerView.runRefresh();
    }

    public List<NoticeBean.DataBean.NoticeListBean> getItems() {
        return items;
    }

    public void onRefresh() {
        // initVar must have run first, otherwise recyclerView is still null.
        recyclerView.runRefresh();
    }

}
