/*
 * Feeds an expandable list of AddressGroup groups. Each group row shows the group name, its user
 * count and an arrow. The group's users appear as child rows showing a name, an avatar URL and a
 * marker icon for the HELP_SERVICE role. Group and child views are inflated anew on every call, so
 * convertView is never reused and the view fields only hold the last inflated row. refresh swaps
 * or clears the backing list and redraws.
 */
package com.dy.rcp.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.AddressGroup;
import com.dy.rcpsdk.R;

import java.util.List;

@SuppressLint("InflateParams") 
public class AddressListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ImageView mArrow;
	private TextView groupText;
	private TextView countText;
	private ViewHolder viewHolder;
	private View partingLine;
	private List<AddressGroup> address;

	public AddressListAdapter(Context context, List<AddressGroup> address) {
		this.context = context;
		this.address = address;
		
	}

	@Override
	public int getGroupCount() {
		// address must not be null here. refresh(null) clears the list rather than setting it to
		// null, so it stays usable after that.
		return address.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return address.get(groupPosition).getUsers().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return address.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return address.get(groupPosition).getUsers()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only positions within a group, so they repeat across groups; hasStableIds
		// returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.address_list_listview_header_item, null);
		
		mArrow = (ImageView) view.findViewById(R.id.address_list_group_arrow);
		groupText = (TextView) view
				.findViewById(R.id.address_list_group_name);
		countText = (TextView) view
				.findViewById(R.id.address_list_group_count);
		partingLine = view.findViewById(R.id.address_list_group_parting_line);
		// An expanded group shows the selected arrow and hides the dividing line. A collapsed
		// group shows the normal arrow and the line.
		if (isExpanded) {
			mArrow.setImageResource(R.drawable.ic_address_list_group_select);
			partingLine.setVisibility(View.GONE);
		} else {
			partingLine.setVisibility(View.VISIBLE);
			mArrow.setImageResource(R.drawable.ic_address_list_group_normal);
		}
		// Each field is set in its own try block, so a failure such as a null user list leaves the
		// rest of the row filled in.
		try {
			groupText.setText(address.get(groupPosition).getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			countText.setText(address.get(groupPosition)
					.getUsers().size() + ""
					);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.address_list_listview_child_item, null);
		viewHolder = new ViewHolder();
		viewHolder.mImageView = (org.cny.awf.view.ImageView) view
				.findViewById(R.id.address_list_item_portrait_others);
		viewHolder.mUsername = (TextView) view
				.findViewById(R.id.address_list_item_portrait_others_name);
		view.setTag(viewHolder);

     // agi stays null if the lookup throws, and the child row is then returned with only its
     // layout defaults.
     AddressGroup.AddressGroupItem agi = null;
  		try{
			agi = address.get(groupPosition).getUsers()
					.get(childPosition);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(agi!=null){
		try {
			viewHolder.mUsername.setText(agi.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			// Only the HELP_SERVICE role gets the right-hand teacher icon; every other row sets no
			// compound drawable.
			if("HELP_SERVICE".equals(agi.getRole())){
				viewHolder.mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chat_teacher, 0);
			}else{
				viewHolder.mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			viewHolder.mImageView.setUrl(agi.getImg());
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A null argument clears the list currently held, in place, which also empties it for anything
	 * else holding the same object. Otherwise the new list is kept by reference.
	 */
	public void refresh(List<AddressGroup> address) {
		if (address == null) {
			this.address.clear();
			this.notifyDataSetChanged();
		} else {
			this.address = address;
			this.notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		org.cny.awf.view.ImageView mImageView;
		TextView mUsername;
	}
}
