package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.bean.AddressGroup;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcpsdk.R;

import org.cny.awf.view.ImageView;

import java.util.List;

/**
 * The portraits of the people picked for a new group, left to right; a tap on one takes it out.
 */
public class AddressListPortraitAdapter extends SimpleAdapter<AddressGroup.AddressGroupItem> {

	public AddressListPortraitAdapter(Context context, List<AddressGroup.AddressGroupItem> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.ic_friend_portrait_others_width);
		image.setLayoutParams(new ViewGroup.LayoutParams(size + ViewUtil.dip2px(mContext, 5), size));
		image.setUrl(getItem(position).getImg());
		return image;
	}
}
