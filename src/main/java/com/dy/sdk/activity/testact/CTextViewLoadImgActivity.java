/*
 * Fills an expandable list with ten numbered groups, each holding two children that are the same
 * HTML img tag string, so that CTextView's HTML image rendering can be checked inside recycled
 * list rows. onCreate inflates the layout, finds the ExpandableListView and then calls init, which
 * builds the data and attaches the adapter. The list field is therefore set before the adapter
 * first reads it. The inner adapter reads that shared list for counts and items. Group rows show
 * the group label as plain text, while child rows pass their tag string through setTextHtml.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dy.sdk.R;
import com.dy.sdk.view.CTextView;

import java.util.ArrayList;
import java.util.List;

public class CTextViewLoadImgActivity extends Activity {

    MyAdapter adapter;
    ExpandableListView listView;
    /**
     * Backing data read by the adapter: each Entity is one group, and its childList holds that
     * group's children.
     */
    List<Entity> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_main_examplelistview);

        // The list view must be looked up before init runs, because init calls setAdapter on it.
        listView = (ExpandableListView) findViewById(R.id.exspanListView);

        init();
    }

    private void init() {
        list = new ArrayList<>();
        // Builds ten groups labelled "0" through "9"; each label comes from joining an empty
        // string with the index.
        for (int i = 0; i < 10; i++) {
            Entity entity=new Entity();
            entity.str=""+i;

            List<String> listChild = new ArrayList<>();
            // Each group gets exactly two children holding the same img tag, so getChildrenCount
            // returns 2 for every group.
            for (int j = 0; j < 2; j++) {
                String url="<img src=\"http://pica.nipic.com/2007-11-09/200711912453162_2.jpg\" >";
                listChild.add(url);
            }
            entity.childList=listChild;

            list.add(entity);
        }


        adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Serves the activity's list to the ExpandableListView. Group and child rows both use the
     * item_exspanlistview layout with a CTextView.
     */
    class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return list.size();
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).childList.size();
        }
        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).childList.get(childPosition);
        }
        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds reports false, so an id is not promised to
            // stay with the same item when the data changes.
            return groupPosition;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        @Override
        public boolean hasStableIds() {
            return false;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report as not selectable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            ViewHolder vh=null;
            // Inflates a row only when there is no view to reuse, and stores its holder in the
            // tag. A reused view gives back its holder from the tag, which skips findViewById.
            if (convertView==null){
                convertView=View.inflate(CTextViewLoadImgActivity.this, R.layout.item_exspanlistview,null);
                vh=new ViewHolder();
                vh.tv= (CTextView) convertView.findViewById(R.id.ctextview);
                convertView.setTag(vh);
            }else {
                vh= (ViewHolder) convertView.getTag();
            }

            Entity entity=list.get(groupPosition);
            // Group rows show only the plain label, so groupPosition 3 displays "3".
            vh.tv.setText(entity.str);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ViewHolder vh=null;
            if (convertView==null){
                convertView=View.inflate(CTextViewLoadImgActivity.this, R.layout.item_exspanlistview,null);
                vh=new ViewHolder();
                vh.tv= (CTextView) convertView.findViewById(R.id.ctextview);
                convertView.setTag(vh);
            }else {
                vh= (ViewHolder) convertView.getTag();
            }

            Entity entity=list.get(groupPosition);
            // Child rows hand the activity context and the child's HTML string to setTextHtml
            // instead of setting plain text.
            vh.tv.setTextHtml(CTextViewLoadImgActivity.this,entity.childList.get(childPosition));

            return convertView;
        }

        class ViewHolder {
            CTextView tv;
        }
    }

    class Entity {
        String str;
        List<String> childList;
    }


}
