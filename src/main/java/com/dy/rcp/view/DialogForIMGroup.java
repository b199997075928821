/*
 * Shows a two-item menu dialog at the top centre, 50 dp down. It records which item was picked as
 * a group type and forwards the click to a listener the caller supplies for each item.
 */
package com.dy.rcp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dy.rcp.util.ViewUtil;
import com.dy.rcpsdk.R;

public class DialogForIMGroup extends Dialog implements
		View.OnClickListener {

	/**
	 * Stays 2 until an item is chosen; item 1 sets 1, item 2 sets 2, and the value is kept across
	 * showings.
	 */
	private int groupType = 2;
	
	private View.OnClickListener mMenuItem1Listener;
	private View.OnClickListener mMenuItem2Listener;

	public DialogForIMGroup(Context context) {
		super(context, R.style.DialogForAddressList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.y = ViewUtil.dip2px(getContext(), 50);
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.animate_addreslist_dialog);
		setContentView(R.layout.dialog_for_im_group);

		initClickListener();
	}

	private void initClickListener() {
		findViewById(R.id.menu_item1).setOnClickListener(this);
		findViewById(R.id.menu_item2).setOnClickListener(this);
	}

	/**
	 * The dialog is dismissed and groupType is updated before the caller's listener runs, so that
	 * listener can already read the new value through getGroupType; a null listener just skips the
	 * callback.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.menu_item1) {
			dismiss();
			setGroupType(1);
			if (mMenuItem1Listener != null) {
				mMenuItem1Listener.onClick(v);
			}
		} else if (id == R.id.menu_item2) {
			dismiss();
			setGroupType(2);
			if (mMenuItem2Listener != null) {
				mMenuItem2Listener.onClick(v);
			}
		}
	}

	public View.OnClickListener getMenuItem1Listener() {
		return mMenuItem1Listener;
	}

	public void setMenuItem1Listener(View.OnClickListener menuItem1Listener) {
		this.mMenuItem1Listener = menuItem1Listener;
	}

	public View.OnClickListener getMenuItem2Listener() {
		return mMenuItem2Listener;
	}

	public void setMenuItem2Listener(View.OnClickListener menuItem2Listener) {
		this.mMenuItem2Listener = menuItem2Listener;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int mGroupType) {
		this.groupType = mGroupType;
	}

}
