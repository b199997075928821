/*
 * Click listener for one node of a flow layout: it opens NewSearchDetailActivity to search for
 * that node's text, or only shows a toast when there is no network.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dy.rcp.activity.NewSearchDetailActivity;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.ToastUtil;

/**
 * 流型控件每个节点上的事件监听器
 */
class FlowTextViewListener implements View.OnClickListener {

    private String flowText;
    private Context parentContext;

    public FlowTextViewListener(String flowText, Context parentContext) {
        this.flowText = flowText;
        this.parentContext = parentContext;
    }
    @Override
    public void onClick(View arg0) {
        if (!InternetUtil.hasInternet(parentContext)) {
            ToastUtil.toastShort("当前网络不可用，请检查");
            return;
        }
        // The activity receives the node text under "key" and the fixed value "one" under "view".
        Bundle data = new Bundle();
        data.putString("key", flowText);
        data.putString("view", "one");
        Intent intent = new Intent();
        intent.setClass(parentContext, NewSearchDetailActivity.class);
        intent.putExtras(data);
        parentContext.startActivity(intent);
    }
}
