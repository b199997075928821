/*
 * Flattens a CourseDirectory into one list where each chapter row is followed by its section rows,
 * then renders the list with recycled views. refreshData sets position flags (first, last,
 * lastChild) on each entry. resetChapterBg and resetSectionBg read these flags to choose
 * tree-connector backgrounds for each row. The list stays empty until refreshData is called, and
 * getView shows a play icon for any entry marked purchased.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class CourseDirectoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;

	private CourseDirectory courseDirectory;
	private List<ChapterSection> resultList = new ArrayList<ChapterSection>();
	/**
	 * Shared between iterations of one refresh, so chapter 1 can tell whether chapter 0 was
	 * skipped.
	 */
	private boolean hasDefault = false;
	
	public CourseDirectoryAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		resultList = new ArrayList<ChapterSection>();
	}

	/**
	 * With null data the previous rows are kept unchanged, while a non-null data object must carry
	 * a non-null items list.
	 */
	public void refreshData(CourseDirectory coursedirectory) {
		courseDirectory = coursedirectory;
		if (coursedirectory.data!=null) {
			List<CourseDirectory.DirectoryItem> items = coursedirectory.data.items;
			resultList.clear();
			hasDefault = false;
			for (int i = 0; i < items.size(); i++) {
				ChapterSection chaptersection = new ChapterSection();
				chaptersection.id = items.get(i).tid;
				chaptersection.name = items.get(i).name;
				chaptersection.isChapter = true;
				chaptersection.hasPurchased = items.get(i).hasPurchased;
				
				// For three chapters, index 0 is first, index 1 is neither and index 2 is last; a
				// lone chapter takes the first branch and never gets last.
				if(i == 0)
					chaptersection.first= true;
				else if(i == items.size() - 1){
					chaptersection.last= true;
				}else{
					chaptersection.first = false;
					chaptersection.last = false;
				}
				// hasDefault is set when a "defaultContent" chapter is skipped, making chapter 1
				// look first. It is cleared at the start of each refresh.
				if (i == 1 && hasDefault) {
					chaptersection.first= true;
				}
				
				// Only the chapter row is dropped, and the loop below still adds that chapter's
				// sections.
				if(!chaptersection.name.equals("defaultContent")){
					resultList.add(chaptersection);
				}else{
					hasDefault = true;
				}
				for (int y = 0; y < items.get(i).childItems.size(); y++) {
					ChapterSection section = new ChapterSection();
					section.id = items.get(i).childItems.get(y).tid;
					section.name = items.get(i).childItems.get(y).name;
					section.isChapter = false;
					section.hasPurchased = items.get(i).childItems.get(y).hasPurchased;
					// Each chapter's final section gets last, and only the final section of the
					// final chapter also gets lastChild.
					if(y == items.get(i).childItems.size() -1)
						section.last = true;
					
					if(i == items.size() -1 && y == items.get(i).childItems.size() -1)
						section.lastChild=true;
					resultList.add(section);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_chapter, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.chapterName);
			// The layout's original text size is captured once, so chapter rows can restore it
			// after a recycled view was shrunk for a section.
			viewHolder.titleSize = viewHolder.title.getTextSize();
			viewHolder.headImg = convertView.findViewById(R.id.cd_directory_chapter_main);
			viewHolder.playView = convertView.findViewById(R.id.play);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		ChapterSection chaptersection = resultList.get(position);
		viewHolder.title.setText(chaptersection.name);
		
		if (chaptersection.isChapter) {
			viewHolder.title.setTextColor(mContext.getResources().getColorStateList(R.color.black));
			viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.titleSize);
			resetChapterBg(chaptersection, viewHolder, position);
		}else {
			viewHolder.title.setTextColor(mContext.getResources().getColorStateList(R.color.fontgrey));
			// Unitless setTextSize uses scaled pixels, so sections get 15sp.
			viewHolder.title.setTextSize(15);
			resetSectionBg(chaptersection, viewHolder, position);
		}
		
        if (resultList.get(position).hasPurchased) {
            viewHolder.playView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.playView.setVisibility(View.GONE);
        }
		
		return convertView;
	}

	class ViewHolder {
		TextView title;
		float titleSize;
		View headImg, playView;
	}
	
	public class ChapterSection {
		public String id;
		public String name;
		public boolean isChapter;
		public boolean hasPurchased = false;
		public boolean first = false;
		public boolean last =  false;
		public boolean lastChild =  false;
	}
	
	/**
	 * The first chapter gets the top icon, and the last chapter gets the end icon only when it is
	 * the final row (no sections follow it); otherwise the centre icon is used.
	 */
	public void resetChapterBg(ChapterSection chaptersection,ViewHolder viewHolder, int position){
		if (chaptersection.first) {
			viewHolder.headImg.setBackgroundResource(R.drawable.first_parent_ico);
		}else if (chaptersection.last) {{
			if (position == resultList.size()-1) {
				viewHolder.headImg.setBackgroundResource(R.drawable.last_parent_ico);
			}else {
				viewHolder.headImg.setBackgroundResource(R.drawable.center_parent_ico);
			}
		}
			
		}else {
			viewHolder.headImg.setBackgroundResource(R.drawable.center_parent_ico);
		}
	}

	/**
	 * lastChild overrides last, so the final section of the whole list gets a different icon from
	 * the final sections of earlier chapters.
	 */
	public void resetSectionBg(ChapterSection chaptersection,ViewHolder viewHolder, int position){
		if (chaptersection.last)
			viewHolder.headImg.setBackgroundResource(R.drawable.last_child_icos);
		else
			viewHolder.headImg.setBackgroundResource(R.drawable.child_ico);
		if (chaptersection.lastChild) {
			viewHolder.headImg.setBackgroundResource(R.drawable.last_child_ico);
		}
	}
	}
