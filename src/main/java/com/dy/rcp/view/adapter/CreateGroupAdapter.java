/*
 * Adapts one flat list, which mixes String group headers with AddressGroup.AddressGroupItem
 * members, to a ListView with two row layouts. getItemViewType picks the layout by the element's
 * runtime class, and getView inflates or recycles the matching holder before binding it. The
 * holder binds the header text, or the member's name, role icon, portrait, selection mark and
 * divider. refresh swaps or empties the backing list and redraws, and getItemPosition finds a
 * member's index in the same mixed list.
 */
package com.dy.rcp.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.AddressGroup;
import com.dy.rcpsdk.R;

import java.util.List;

import org.cny.awf.util.Util;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * create group page Adapter
 *
 */
@SuppressLint("InflateParams")
public class CreateGroupAdapter extends BaseAdapter {
    private static final Logger L = LoggerFactory.getLogger(CreateGroupAdapter.class);

    public final static int TYPE_GROUP = 0;
    public final static int TYPE_ITEM  = 1;

    private Context context;

    /**
     * Holds headers and members together, and the same object is read by every method. refresh
     * either replaces it or clears it in place.
     */
    private List<Object> address;

    private ViewHolder viewHolder;

    private TextView groupText;
    private TextView countText;

    private ImageView mArrow;

    private View partingLine;

    public CreateGroupAdapter(Context c, List<Object> l) {
        context = c;

        address = l;
    }

    @Override
    public int getCount() {
        return address.size();
    }

    @Override
    public Object getItem(int position) {
        return address.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = address.get(position);

        // Any element that is not a String, including null, is treated as a member row.
        return (obj instanceof String) ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay 2 so that the ListView keeps separate recycle pools for the values 0 and 1
        // returned above.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (this.getItemViewType(position)) {
            case TYPE_GROUP:
                ViewHolderForGroup vhForGroup;

                if (convertView != null) {
                    // A recycled view always carries the group holder here, because the ListView
                    // only hands back views of the same view type.
                    vhForGroup = (ViewHolderForGroup) convertView.getTag();
                }
                else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.create_group_listview_group_item, null);

                    vhForGroup = new ViewHolderForGroup();
                    vhForGroup.mGroupname = (TextView) convertView.findViewById(R.id.create_group_item_name);

                    convertView.setTag(vhForGroup);
                }

                try {
                    String groupName = ((String) address.get(position));
                    vhForGroup.mGroupname.setText(groupName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case TYPE_ITEM:
                ViewHolder viewHolder;

                if (convertView != null) {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.create_group_listview_child_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.mImageView = (org.cny.awf.view.ImageView) convertView.findViewById(R.id.address_list_item_portrait_others);
                    viewHolder.mUsername = (TextView) convertView.findViewById(R.id.address_list_item_portrait_others_name);
                    viewHolder.mLine = convertView.findViewById(R.id.address_list_item_line);
                    viewHolder.mCheckBox = convertView.findViewById(R.id.address_list_item_select);

                    convertView.setTag(viewHolder);
                }

                // hide the divider on the last item and before a group header
                try {
                    if (position ==( getCount() - 1)) {
                        viewHolder.mLine.setVisibility(View.GONE);
                    }
                    else {
                        if (getItemViewType(position+1) == TYPE_GROUP) {
                            viewHolder.mLine.setVisibility(View.GONE);
                        }
                        else {
                            // Setting VISIBLE explicitly matters because a recycled row may have
                            // had its divider hidden by an earlier bind.
                            viewHolder.mLine.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The row index is rebound on every call, so whoever reads the checkbox tag gets
                // this row's current position and not the one a recycled view held before.
                viewHolder.mCheckBox.setTag(position);

                AddressGroup.AddressGroupItem agi = null;

                try {
                    agi = (AddressGroup.AddressGroupItem) address.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (agi != null) {
                    // The checkbox view only shows or hides to mirror the item's selected flag.
                    // Selection is not changed here.
                    viewHolder.mCheckBox.setVisibility((agi.isSelected() ? View.VISIBLE : View.GONE));

                    try {
                        viewHolder.mUsername.setText(agi.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if ("HELP_SERVICE".equals(agi.getRole())) {
                            viewHolder.mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chat_teacher, 0);
                        }
                        else {
                            // Clearing the drawables stops a recycled row from keeping the
                            // end-side icon that was set for a HELP_SERVICE member.
                            viewHolder.mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // download image or clear it
                    try {
                        if (Util.isNoEmpty(agi.getImg())) {
                            viewHolder.mImageView.setUrl(agi.getImg());
                        }
                        else {
                            // Without this clear, a member with no image would show the portrait
                            // of whichever row last used this view.
                            viewHolder.mImageView.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
        }

        return convertView;
    }

    public void refresh(List<Object> list) {
        if (list == null) {
            // A null argument empties the current list object, which is the one the constructor or
            // the last refresh received, so a caller holding that list sees it emptied too.
            address.clear();
        }
        else {
            address = list;
        }
        notifyDataSetChanged();
    }

    public List<Object> getAddress() {
        return address;
    }

    /**
     * Scans linearly with equals and returns the first match. The index counts header rows, so in
     * [ "A", x ] the index of x is 1. Returns -1 when there is no match or the list is null or
     * empty.
     */
    public int getItemPosition(AddressGroup.AddressGroupItem agi) {
        if (address == null || address.size() == 0) return -1;

        int id = -1;

        for (int i = 0; i < address.size(); i++) {
            Object ob = address.get(i);

            if (ob instanceof AddressGroup.AddressGroupItem) {
                AddressGroup.AddressGroupItem a = (AddressGroup.AddressGroupItem) ob;

                if (a != null && a.equals(agi)) {
                    id = i;
                    break;
                }
            }
        }

        return id;
    }

    static class ViewHolder {
        org.cny.awf.view.ImageView mImageView;
        TextView mUsername;
        View mLine;
        View mCheckBox;
    }

    static class ViewHolderForGroup {
        TextView mGroupname;
    }

}
