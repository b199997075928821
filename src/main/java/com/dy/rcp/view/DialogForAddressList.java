/*
 * Shows a small menu dialog at the top-right corner, 50 dp down, whose add-friend, create-group
 * and address-list entries each open the matching activity by class name. Each entry first checks
 * the SSO session. With a valid session the activity opens at once. Otherwise the dialog closes
 * and login runs, and the activity opens only when login completes, while cancelling login shows a
 * short toast.
 */
package com.dy.rcp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dy.rcp.activity.AddFriendActivity;
import com.dy.rcp.activity.AddressListActivity;
import com.dy.rcp.activity.CreateGroupActivity;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

public class DialogForAddressList extends Dialog implements View.OnClickListener{

	/**
	 * Read once in initView during onCreate, so it must be set before the dialog is first shown to
	 * hide the address-list entry and its divider line.
	 */
	private boolean hideAddressList;

	private View mLine2;
	private View mAddressListLayout;

	public DialogForAddressList(Context context) {
		super(context, R.style.DialogForAddressList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.y = ViewUtil.dip2px(getContext(), 50);
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.animate_addreslist_dialog);
		setContentView(R.layout.dialog_for_addresslist);

		initView();
		initClickListener();
	}

	private void initView() {
		mLine2 = findViewById(R.id.msl_menu_line_2);
		mAddressListLayout = findViewById(R.id.msl_menu_address_list_layout);
		if(hideAddressList) {
			mLine2.setVisibility(View.GONE);
			mAddressListLayout.setVisibility(View.GONE);
		}
	}

	private void initClickListener() {
		findViewById(R.id.msl_menu_add_friend_layout).setOnClickListener(this);
		findViewById(R.id.msl_menu_create_group_layout).setOnClickListener(this);
		findViewById(R.id.msl_menu_address_list_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.msl_menu_add_friend_layout) {
			checkLoginBeforeStartActivity(AddFriendActivity.class.getName());
		} else if(id == R.id.msl_menu_create_group_layout) {
			checkLoginBeforeStartActivity(CreateGroupActivity.class.getName());
		} else if(id == R.id.msl_menu_address_list_layout) {
			checkLoginBeforeStartActivity(AddressListActivity.class.getName());
		}
	}

	private void checkLoginBeforeStartActivity(final String className) {
		Dysso sso = Dysso.createInstance(getContext());
		if (!sso.isSessionValid()) {
			dismiss();
			sso.login(getContext(), new SSOListener() {
				@Override
				public void onComplete(SSOHTTP data) {
					startActivityByName(className);
				}
				@Override
				public void onCancel() {
					Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			startActivityByName(className);
		}
	}

	/**
	 * The component's package is taken from the context, and the dialog is dismissed only after
	 * the start call.
	 */
	private void startActivityByName(String className) {
		Intent intent = new Intent();
		intent.setClassName(getContext(), className);
		getContext().startActivity(intent);
		dismiss();
	}

	public boolean isHideAddressList() {
		return hideAddressList;
	}

	public void setHideAddressList(boolean hideAddressList) {
		this.hideAddressList = hideAddressList;
	}

}
