/*
 * Shows a titled list screen inside the teacher shell: the base class inflates
 * fragment_server_object, findView looks up the list and title bar, and initData then sets the
 * title and attaches a ServerObjectAdapter.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.view.TitleBarCustom;
import com.dy.rcp.view.adapter.ServerObjectAdapter;
import com.dy.rcpsdk.R;

public class FragmentServerObject extends FragmentTeacherBase {
    private TitleBarCustom titleBarCustom;
    private Pull2RefreshListView lv_list;
    private ServerObjectAdapter adapter;

    @Override
    protected void findView() {
        lv_list = findViewByID(R.id.lv_list);
        titleBarCustom = findViewByID(R.id.titlebar);

    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_server_object;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        titleBarCustom.setText("服务对象");
        adapter = new ServerObjectAdapter(getContext());
        lv_list.setAdapter(adapter);
    }
}
