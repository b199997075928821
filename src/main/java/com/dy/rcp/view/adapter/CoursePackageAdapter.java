/*
 * Feeds an expandable list in which each group is one package attribute entry and its children are
 * that entry's content items. Group views are recycled through a holder and show a type icon, the
 * name, and an arrow that reflects the expanded state. Child views are built new on every call.
 * Type "40" gets a directory item, and every other type gets a generic item bound to its content
 * element. getGroup and getChild return null and all ids are 0, so the list works only by
 * position.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.bean.CoursePackage;
import com.dy.rcp.view.ItemPackageDirectory;
import com.dy.rcp.view.ItemPackageOther;
import com.dy.rcpsdk.R;

import java.util.List;

public class CoursePackageAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<CoursePackage.DataEntity.AttrsEntity> list;

    public CoursePackageAdapter(Context con,List<CoursePackage.DataEntity.AttrsEntity> list) {
        this.context = con;
        this.list = list;

    }

    @Override
    public int getGroupCount() {
        // A null list is treated as zero groups, but the other methods index it directly and need
        // it non-null.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A group whose content is null has no children.
        return list.get(i).getContent() == null ? 0 :list.get(i).getContent().size();
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int p, boolean b, View v, ViewGroup viewGroup) {

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_package_group, null);
            holder = new ViewHolderGroup();
            holder.img_title = (ImageView)v.findViewById(R.id.img_title);
            holder.tv_title = (TextView)v.findViewById(R.id.tv_title);
            holder.img_arrow = (ImageView)v.findViewById(R.id.img_arrow);
            v.setTag(holder);


        }else {
            holder = (ViewHolderGroup)v.getTag();
        }

        // The third argument is the expanded flag: an expanded group shows the up arrow, a
        // collapsed one the plain arrow.
        if (b) {
            holder.img_arrow.setImageResource(R.drawable.more_charp_up);
        }else{
            holder.img_arrow.setImageResource(R.drawable.more_charp);
        }

        holder.tv_title.setText(list.get(p).getName());

        holder.img_title.setImageResource(getIdByType(list.get(p).getType()));

        return v;
    }


    @Override
    public View getChildView(int p, int cp, boolean b, View v, ViewGroup viewGroup) {
        // The convertView argument is ignored: a new child view is created for every call.
        View iv = null;

        // Type "40" shows a directory item, which is given no per-child data. All other types bind
        // the content element at this child position. The type must be non-null here.
        if (list.get(p).getType().equals("40")) {
            iv = new ItemPackageDirectory(context);
            ((ItemPackageDirectory)iv).setData();
        }else {
            iv = new ItemPackageOther(context);
            ((ItemPackageOther)iv).setData(list.get(p).getContent().get(cp));
        }


        return iv;
    }

    @Override
    public boolean isChildSelectable(int p, int cp) {
        return false;
    }


    class ViewHolderGroup {
        public ImageView img_title;

        public TextView tv_title;

        public ImageView img_arrow;
    }




    ViewHolderGroup holder;
    /**
     * Maps a type code to a group icon: "20" and "25" share the ask icon, and any unknown code
     * falls back to the title icon, as does "60". Calling equals on the type means a null type
     * throws.
     */
    public  int getIdByType(String type){
        return type.equals("10") ? R.drawable.icon_teach_checked:
        type.equals("20") ? R.drawable.icon_ask_checked:
        type.equals("25") ? R.drawable.icon_ask_checked:
        type.equals("30") ? R.drawable.icon_reviews_checked:
        type.equals("40") ? R.drawable.icon_directory_checked:
        type.equals("50") ? R.drawable.icon_active_checked:
        type.equals("60") ? R.drawable.icon_title_checked:
        type.equals("70") ? R.drawable.icon_test_checked :
                R.drawable.icon_title_checked
               ;
    }
}
