/*
 * Binds course maps to home page grid cells, read by the keys name, imgs and id. Each cell shows
 * the name and the first image, and a tap opens the course detail page. refreshData only swaps the
 * list, so callers must notify the adapter afterwards. The context must be an Activity, because
 * the click handler starts an activity with a slide transition.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.Map;

import org.cny.awf.view.ImageView;

// 课程首页GridView适配器
public class CourseMainGridViewAdapter extends BaseAdapter {

	private static final String TAG = "CourseMainGridViewAdapter";
	
	private LayoutInflater inflater;
	private Context context;
	
	private ArrayList<Map<String, String>> conList;
	
	/**
	 * Holds the holder of the cell being bound and is valid only during getView.
	 */
	private ViewHolder viewHolder;
	
	public CourseMainGridViewAdapter(Context context,
			ArrayList<Map<String, String>> conList) {
		this.context = context;
		this.conList = conList;
		this.inflater = LayoutInflater.from(this.context);
	}

	public void refreshData(ArrayList<Map<String, String>> conList){
		this.conList = conList;
	}
	
	@Override
	public int getCount() {
		return this.conList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.coursemain_gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView) convertView.findViewById(R.id.coursemain_gridview_item_textView);
			viewHolder.imageview = (org.cny.awf.view.ImageView) convertView.findViewById(R.id.coursemain_gridview_item_imageView);
			viewHolder.gridviewitem_layout = (RelativeLayout) convertView.findViewById(R.id.gridviewitem_layout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.textview.setText(this.conList.get(position).get("name"));
		String img = "";
		// A missing imgs entry and the text null both fall back to the noram_bg drawable.
		// Otherwise the first comma-separated image is loaded at home page size.
		if(this.conList.get(position).get("imgs")!= null && !"null".equals(this.conList.get(position).get("imgs"))){
			img = this.conList.get(position).get("imgs").split(",")[0];
		}
		
		if(!img.equals("")){
			viewHolder.imageview.setUrl(ImageTools.HomePageImageSize(img));
		}else{
			viewHolder.imageview.setImageResource(R.drawable.noram_bg);
		}
		
		// A new listener on each bind captures the cell's current position, because recycled cells
		// move between positions.
		viewHolder.gridviewitem_layout.setOnClickListener(new MyGridItemOnClickListener(position));
		return convertView;
	}

	
	class MyGridItemOnClickListener implements View.OnClickListener{

        int position;

		public MyGridItemOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(position >= 0 || position < conList.size()){
	            // The id entry must be a decimal integer string, or Integer.valueOf throws
	            // NumberFormatException.
	            Intent intent = NewlyCourseDetailActivity.getIntent(context, "", Integer.valueOf(conList.get(position).get("id")));
	            context.startActivity(intent);

	            ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
		
	}
	
	
	
	class ViewHolder{
		TextView textview;
		org.cny.awf.view.ImageView imageview;
		RelativeLayout gridviewitem_layout;
	}
}
