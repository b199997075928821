/*
 * Shows the user's notices of type "1" in a swipe-refresh list, fed by an HttpDataGet request
 * built from the SSO token. Each onResume rebuilds the request and adapter. When Utils.IsFirst
 * reports true, onResume calls InitThird.bindJPush instead of loading, and the list is refreshed
 * only when $bindJupshSucess$ is invoked.
 */
package com.dy.aikexue.src.module.user.notice.fragment;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.view.DataSwipeRecyclerView;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.NoticeBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.notice.adapter.NoticeCenterAdapter;
import com.dy.aikexue.src.util.InitThird;
import com.dy.aikexue.src.util.Utils;

public class NoticeCenterFragment extends BaseFragment {
    private DataSwipeRecyclerView recyclerView;
    NoticeCenterAdapter adapter;
    HttpDataGet<NoticeBean> dataGet;

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fram_notice_center;
    }

    @Override
    protected void init() {

    }

    @SelectThread(ThreadMode.MAIN_THREAD)
    @Mark("bindJpushSucess2017.8.9")
    public void $bindJupshSucess$() {
        // Runs on the main thread as SelectThread requests, and recyclerView must already have
        // been set by onResume.
        recyclerView.runRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything below is re-created on every resume, so each time a new request and adapter
        // replace the previous ones.
        recyclerView = (DataSwipeRecyclerView) findViewById(R.id.rcp_note_center_recyclerView);
        String token = SSO.getToken();
        dataGet = AKXApiServer.api().getMyNotices(token, "1");
        adapter = new NoticeCenterAdapter(getContext());
        // With load-more off, only a refresh fetches data for this list.
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setAdapter(adapter, dataGet);
        recyclerView.setMoreText("");
        Boolean isFirst = Utils.IsFirst(getActivity());

        // No refresh starts on this branch, so the list stays unloaded until $bindJupshSucess$
        // runs.
        if (isFirst) {
            InitThird.bindJPush(getActivity());

        } else {
            recyclerView.runRefresh();
        }
    }
}
