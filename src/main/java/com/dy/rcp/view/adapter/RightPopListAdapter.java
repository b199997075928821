/*
 * Fills a pop-up menu's list over SimpleAdapter. Each row is a TextView with the item's text and
 * its drawable on the left, and a TextView row is reused when one is offered.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.bean.MenuInfo;

import java.util.List;

/**
 * The items of a pop-up menu: icon and text.
 */
public class RightPopListAdapter extends SimpleAdapter<MenuInfo> {

	public RightPopListAdapter(Context context, List<MenuInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		MenuInfo item = getItem(position);
		t.setText(item.getText());
		// The item's drawable is a resource id placed on the left side; 0 for the other sides
		// means no drawable there.
		t.setCompoundDrawablesWithIntrinsicBounds(item.getDrawable(), 0, 0, 0);
		t.setCompoundDrawablePadding(12);
		t.setPadding(24, 16, 24, 16);
		return t;
	}
}
