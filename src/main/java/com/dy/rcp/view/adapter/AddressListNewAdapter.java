/*
 * Shows a flat list that mixes String section titles with AddressGroup.AddressGroupItem users,
 * choosing one of two row layouts by the runtime type of each entry in mData. getItemViewType and
 * getViewTypeCount let the list recycle a convertView only into a row of the same type, so each
 * branch of getView can cast the tag to its own holder. User rows hide their divider when a title
 * follows or when they are the last entry.
 */
package com.dy.rcp.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.bean.AddressGroup;
import com.dy.rcpsdk.R;

import java.util.List;

import org.cny.awf.view.ImageView;

@SuppressLint("InflateParams")
public class AddressListNewAdapter extends SimpleAdapter<Object> {

	/**
	 * 列表条目的类别
	 */
	public static final int TYPE_TITLE = 0, TYPE_ITEM = 1;

	@Override
	public int getItemViewType(int position) {
		Object obj = mData.get(position);
		// Any entry that is not a String is treated as a user item and is later cast to
		// AddressGroupItem.
		return obj instanceof String ? TYPE_TITLE : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public AddressListNewAdapter(Context context, List<Object> address) {
		super(context, address);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ViewHolderForGroup vhForGroup;
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_ITEM:
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.address_list_listview_child_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.address_list_item_portrait_others);
				viewHolder.mUsername = (TextView) convertView
						.findViewById(R.id.address_list_item_portrait_others_name);
				viewHolder.mLine = convertView
						.findViewById(R.id.address_list_item_line);
				convertView.setTag(viewHolder);
			}
			try {
				// For ["A", u1, u2, "B", u3], the divider shows under u1. It is hidden under u2
				// because a title follows, and hidden under u3 because it is the last entry.
				if (position == getCount() - 1) {
					viewHolder.mLine.setVisibility(View.GONE);
				} else {
					if (getItemViewType(position + 1) != TYPE_ITEM) {
						viewHolder.mLine.setVisibility(View.GONE);
					} else {
						viewHolder.mLine.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AddressGroup.AddressGroupItem agi = (AddressGroup.AddressGroupItem) mData.get(position);
			if (agi != null) {
				try {
					// Stores the user's uuid on the row under an id key, so it does not overwrite
					// the holder kept as the plain tag.
					convertView.setTag(R.id.address_list_item_portrait_others_name, agi.getUuid());
					viewHolder.mUsername.setText(agi.getName());
					if ("HELP_SERVICE".equals(agi.getRole())) {
						viewHolder.mUsername
								.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.ic_chat_teacher, 0);
					} else {
						viewHolder.mUsername
								.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										0, 0);
					}
					viewHolder.mImageView.setUrl(agi.getImg());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Title rows cast the entry to String and show it as the section name.
		default:
			if (convertView != null) {
				vhForGroup = (ViewHolderForGroup) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.create_group_listview_group_item, null);
				vhForGroup = new ViewHolderForGroup();
				vhForGroup.mGroupname = (TextView) convertView
						.findViewById(R.id.create_group_item_name);
				convertView.setTag(vhForGroup);
			}
			try {
				String str = (String) mData.get(position);
				vhForGroup.mGroupname.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView mImageView;
		TextView mUsername;
		View mLine;
	}

	static class ViewHolderForGroup {
		TextView mGroupname;
	}

}
