/*
 * Shows a list of titled sections, each holding a non-scrolling grid of key/value entries. getView
 * binds the title for a position and feeds that position's entry list into the row's grid. A
 * freshly inflated row gets a new grid adapter, and a recycled row refreshes the grid adapter it
 * already has. The grid flag, the grid adapter and the grid view are kept in fields, so their
 * values come from the latest getView call.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.view.NonScrollGridView;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.Map;

public class CourseMainListViewAdapter extends BaseAdapter {
	
	private final static String TAG = CourseMainListViewAdapter.class.getSimpleName();
	
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<String> titleList = new ArrayList<String>();
	private ArrayList<ArrayList<Map<String, String>>> contentList = new ArrayList<ArrayList<Map<String, String>>>();
    /**
     * Holder for the row being bound; it is overwritten on every getView call, so it is only
     * meaningful inside that call.
     */
    private ViewHolder viewHolder;
    /**
     * Assigned only when a newly inflated row creates its grid adapter, so it belongs to the last
     * new row, not to any particular position.
     */
    private CourseMainGridViewAdapter courseMainGridViewAdapter;
    
    private NonScrollGridView gridView;
    
	public void setGridView(NonScrollGridView gridView) {
		this.gridView = gridView;
	}
	public NonScrollGridView getGridView() {
		return gridView;
	}
	public CourseMainGridViewAdapter getCourseMainGridViewAdapter() {
		return courseMainGridViewAdapter;
	}
	public CourseMainListViewAdapter(Context context, ArrayList<String> titleList,ArrayList<ArrayList<Map<String,String>>> contentList) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.titleList = titleList;
        this.contentList = contentList;
    }
    class ViewHolder {
        TextView textview;
        NonScrollGridView gridView;
    }
    /**
     * Only swaps the references; callers must call notifyDataSetChanged afterwards for the list to
     * redraw.
     */
    public void refreshData(ArrayList<String> titleList,ArrayList<ArrayList<Map<String,String>>> contentList){
    	this.titleList = titleList;
    	this.contentList = contentList;
    }

    @Override
    public int getCount() {
        return titleList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than a data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView,  ViewGroup parent) {

        if (convertView == null) {
        		convertView = inflater.inflate(
                    R.layout.coursemain_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textview = (TextView) convertView
                    .findViewById(R.id.coursemain_listview_item_textView);
            viewHolder.gridView = (NonScrollGridView) convertView
                    .findViewById(R.id.coursemain_listview_item_gridView);
            // The grid's tag marks whether it still needs an adapter: true means the row was just
            // inflated, so an adapter is created below.
            viewHolder.gridView.setTag(true);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row already has a grid adapter from an earlier bind, so the flag is
            // cleared and that adapter is reused.
            viewHolder.gridView.setTag(false);
        }
        viewHolder.textview.setText(titleList.get(position));
        // The unboxing cast relies on the tag always being set to a Boolean in one of the two
        // branches above.
        boolean isConvert = (Boolean) viewHolder.gridView.getTag();
        if (isConvert) {
        		courseMainGridViewAdapter = new CourseMainGridViewAdapter(context, contentList.get(position));
        		viewHolder.gridView.setAdapter(courseMainGridViewAdapter);
		} else {
			// Reuses the recycled grid's adapter: it gets this position's entries and is told to
			// redraw, avoiding a new adapter per scroll.
			CourseMainGridViewAdapter adapter = ((CourseMainGridViewAdapter) viewHolder.gridView.getAdapter());
			adapter.refreshData(contentList.get(position));
			adapter.notifyDataSetChanged();
		}

		// Records the grid of the row bound last, which is what getGridView returns.
		setGridView(viewHolder.gridView);
        return convertView;
    }
}
