/*
 * Builds a list of course chapters from a CourseDirectory and renders each entry as a chapter row
 * or a section row. The constructor creates one CourseSection per directory item and attaches that
 * item's children to its childsection list, but it puts only the chapter-level entries into
 * resultlist. getView inflates a fresh view on every call, with no reuse of convertView. The
 * instance fields coursesection, img and text are scratch state, overwritten both while building
 * and while rendering.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CourseDirctoryBaseAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * The constructor fills this with a Vector, but setResultlist can replace it with any list,
	 * including section entries.
	 */
	private List<CourseSection> resultlist;
	private CourseSection coursesection;
	private CourseSection childcoursesection;
	ImageView img;
	TextView text;


	public List<CourseSection> getResultlist() {
		// Falls back to a new empty list only when resultlist has been set to null.
		return resultlist==null?new ArrayList<CourseSection>():resultlist;
	}
	public void setResultlist(List<CourseSection> resultlist) {
		this.resultlist = resultlist;
	}
	public CourseDirctoryBaseAdapter(Context context,CourseDirectory coursedirectory){
		inflater = LayoutInflater.from(context);
		resultlist = new Vector<CourseSection>();
		// With null data or null items the list stays empty; each item's childItems must be
		// non-null.
		if (coursedirectory.data!=null) {
			List<CourseDirectory.DirectoryItem> items = coursedirectory.data.items;
			System.out.println("***********"+items );
			if( items != null ){
				for (int i = 0; i < items.size(); i++) {
					coursesection = new CourseSection();
					CourseDirectory.DirectoryItem item = items.get(i);
					coursesection.tid =  item.tid;
					coursesection.name = item.name;
					coursesection.ischapter = true;
					System.out.println("----------"+coursesection.name);
					// The chapter at index 0 gets a Timeconsuming of 1 and the one at index 1 gets
					// 4; all others keep 0.
					if(i==0){
						coursesection.Timeconsuming = 1;
					}
					if(i==1){
						coursesection.Timeconsuming = 4;
					}
					for (int j = 0; j < item.childItems.size(); j++) {
						childcoursesection = new CourseSection();
						CourseDirectory.DirectoryItem citem = item.childItems.get(j);
						childcoursesection.tid =  citem.tid;
						childcoursesection.name = citem.name;
						childcoursesection.ischapter = false;
						// The first child is marked noted with value 1 and the second is marked
						// maded with value 4.
						if(j==0){
							childcoursesection.Timeconsuming = 1;
							childcoursesection.noted  = true;
						}
						if(j==1){
							childcoursesection.Timeconsuming = 4;
							childcoursesection.maded = true;
						}
						coursesection.childsection.add(childcoursesection);
						System.out.println("----------"+coursesection.name);
						
					}
					// A chapter named defaultContent is left out, together with the children
					// attached to it.
					if(!coursesection.name.equals("defaultContent")){
						resultlist.add(coursesection);
					}
				}
			}
		}
	}
	@Override
	public int getCount() {
		return resultlist.size();
	}

	@Override
	public Object getItem(int position) {
		return resultlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		coursesection = resultlist.get(position);
		if(coursesection.ischapter){
			view = inflater.inflate(R.layout.item_pop_left_course_content_chapter, null);
			// Hides the top connector line on the first row.
			if (position==0) {
				img = (ImageView) view.findViewById(R.id.linetop);
				img.setVisibility(View.INVISIBLE);
			}
			text = (TextView) view.findViewById(R.id.chapter_section);
			text.setText(coursesection.name);
			// Open chapters get the up arrow, a teal background and white text.
			if(coursesection.isopen){
				img = (ImageView) view.findViewById(R.id.more_ico);
				img.setImageResource(R.drawable.more_up);
				view.setBackgroundColor(Color.parseColor("#02c0b9"));
				text.setTextColor(Color.WHITE);
			}
			img = (ImageView) view.findViewById(R.id.sectionView);
			// Values 0 to 4 pick an icon; any other value leaves the layout's default icon.
			switch (coursesection.Timeconsuming) {
			case 0:
				img.setImageResource(R.drawable.introduce_chapter);
				break;
			case 1:
				img.setImageResource(R.drawable.chapterview1);
				break;
			case 2:
				img.setImageResource(R.drawable.chapterview2);
				break;
			case 3:
				img.setImageResource(R.drawable.chapterview3);
				break;
			case 4:
				img.setImageResource(R.drawable.chapterview4);
				break;
			default:
				break;
			}
		}else 
			{
			view = inflater.inflate(R.layout.item_pop_left_course_content, null);
			img = (ImageView) view.findViewById(R.id.more_ico);
			text = (TextView) view.findViewById(R.id.chapter_section);
			text.setText(coursesection.name);
			// Open sections get a different icon and teal text, with no background change.
			if(coursesection.isopen){
				img.setImageResource(R.drawable.more_item);
				text.setTextColor(Color.parseColor("#02c0b9"));
			}
			img = (ImageView) view.findViewById(R.id.sectionView);
			switch (coursesection.Timeconsuming) {
			case 0:
				img.setImageResource(R.drawable.introduce_chapter);
				break;
			case 1:
				img.setImageResource(R.drawable.sectionview1);
				break;
			case 2:
				img.setImageResource(R.drawable.sectionview2);
				break;
			case 3:
				img.setImageResource(R.drawable.sectionview3);
				break;
			case 4:
				img.setImageResource(R.drawable.sectionview4);
				break;
					
				default:
					break;
			}
		}
		return view;
	}
	
/**
 * A chapter or section node; isopen is read only by getView to choose the expanded styling.
 */
public static class CourseSection {
		
		public String tid;
		public String name;
		public String url = null;
		public boolean ischapter;
		public boolean isopen = false;
		public boolean noted = false;
		public boolean maded = false;
		public int Timeconsuming = 0;//学习课程时的时长
		public List<CourseSection> childsection = new ArrayList<CourseDirctoryBaseAdapter.CourseSection>();
	}
}
