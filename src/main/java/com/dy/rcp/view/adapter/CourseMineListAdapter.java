/*
 * Lists the user's courses with a cover image, name, a chapter or paper count, an on-sale label
 * and a learning-progress bar. getView reuses row views through a holder and rebinds every field
 * for the current position. It also attaches fresh click listeners that capture that position. A
 * tap on the row opens one of three screens, depending on the course's type and detail URL. The
 * learning-trace button opens the trace screen for the course. Both listeners cast the context to
 * Activity to set the slide transition, so the adapter must be built with an Activity context.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.CourseNewLinkActivity;
import com.dy.rcp.activity.LearningtraceActivity;
import com.dy.rcp.activity.QuestionPoolDetailExtendActivity;
import com.dy.rcp.bean.CourseMine;
import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.util.LinkedList;

import org.cny.awf.view.ImageView;

public class CourseMineListAdapter extends BaseAdapter {
	private final static String TAG = CourseMineListAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private Context context;
	private static final String ONSELL = "ONSELL";
	private LinkedList<CourseMine> courseMineList;

	/**
	 * Chooses the count text: 10 shows chapters ("共N章"), and any other value shows paper sets
	 * ("共N套").
	 */
	private int courseType = 10;
	
	public CourseMineListAdapter(Context context, LinkedList<CourseMine> courseMineList, int courseType) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.courseMineList = courseMineList;
		this.courseType = courseType;
	}

	public int getCount() {// 获取项目总数

		return courseMineList.size();
	}

	/**
	 * Shared holder field, reassigned on each getView call.
	 */
	ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.coursemine_item, null);
			viewHolder = new ViewHolder();
			viewHolder.detailName = (TextView) convertView.findViewById(R.id.coursemine_item_courseName);
			viewHolder.detailImg = (org.cny.awf.view.ImageView) convertView.findViewById(R.id.coursemine_item_mine_image_item);
			viewHolder.courseLabel = (TextView) convertView.findViewById(R.id.coursemine_item_mine_image_item_label);
			viewHolder.chapter = (TextView) convertView.findViewById(R.id.coursemine_item_chapter);
			viewHolder.learnProgress = (ProgressBar) convertView.findViewById(R.id.coursemine_item_learnProgress);
			viewHolder.courseMine_layout = (RelativeLayout) convertView.findViewById(R.id.coursemine_item_courseMine_layout);
			viewHolder.learntrace = (Button) convertView.findViewById(R.id.coursemine_item_button_learntrace);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Uses only the first image of the course's comma-separated list as the cover.
		String img = getImgUrl(position);
		viewHolder.detailImg.setUrl(ImageTools.MyCourseImageSize(img));
		viewHolder.detailName.setText(courseMineList.get(position).getName());
				
		// A course with no detail object shows a count of 0 instead of failing.
		if(courseType == 10){
			if (courseMineList.get(position).getDetail() == null){
				viewHolder.chapter.setText("共0章");
			}else {
				viewHolder.chapter.setText("共"+ courseMineList.get(position).getDetail().getChapterCnt() +"章");
			}
		}else {
			if (courseMineList.get(position).getDetail() == null){
				viewHolder.chapter.setText("共0套");
			}else {
				viewHolder.chapter.setText("共"+ courseMineList.get(position).getDetail().getPaperCnt() +"套");
			}
		}
		
		// The label is hidden for courses whose status is ONSELL and shown for any other or
		// missing status.
		if (isOnSell(position)) {
			viewHolder.courseLabel.setVisibility(View.GONE);
		}else{
			viewHolder.courseLabel.setVisibility(View.VISIBLE);
		}
		
		// New listeners are created on every bind, so a recycled row always opens the course now
		// at this position, not the one it showed before.
		viewHolder.courseMine_layout.setOnClickListener(new CourseMineOnClickListener(position));
		
		viewHolder.learntrace.setOnClickListener(new LearnTraceOnClickListener(position));
		
		viewHolder.learnProgress.setMax(100);
		float process = courseMineList.get(position).getProcess();
		// Progress is a fraction from 0 to 1, scaled to 0–100 with truncation: 0.456 becomes 45.
		// Any value above 1 is clamped to 100.
		if(process > 1){
			viewHolder.learnProgress.setProgress(100);
		}else{
			viewHolder.learnProgress.setProgress((int)(process*100));
		}
		return convertView;
	}

	/**
	 * 课程封面，以第一张图片作为封面
	 * @param position
	 * @return
	 */
	private String getImgUrl(int position) {
		String img = courseMineList.get(position).getImgs();
		if(img != null){
			// Keeps the text before the first comma, e.g. "a.jpg,b.jpg" gives "a.jpg". A null list
			// stays null and is passed on as is.
			img = img.split(",")[0];
		}
		return img;
	}
	
	private boolean isOnSell(int position) {
		// Null status counts as not on sale. The null check comes first, so equals is never called
		// on null.
		return courseMineList.get(position).getStatus() != null && courseMineList.get(position).getStatus().equals(ONSELL);
		
	}

	class ViewHolder {
		TextView detailName;
		ImageView detailImg;
		TextView chapter;
		ProgressBar learnProgress;
		RelativeLayout courseMine_layout;
		Button learntrace;
		TextView courseLabel;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 我的课程点击事件
	 */
	class CourseMineOnClickListener implements View.OnClickListener {

		int position;

		public CourseMineOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// 区分题库考试

			if (courseMineList.get(position).getCourseType() != null
					&& "20".equals(courseMineList.get(position).getCourseType())) {//考试
				// Course type "20" opens the question-pool screen with chapter id 0, the course,
				// bank and creator ids, and marks the course as purchased.
				Bundle bundlecheckid = new Bundle();
				bundlecheckid.putInt("checkedId", 0);//题库章节的id
				bundlecheckid.putInt("courseId", courseMineList.get(position).getCid());//课程id
				bundlecheckid.putInt("bankId", courseMineList.get(position).getBankId());
				bundlecheckid.putInt("uid", courseMineList.get(position).getUid());//课程创建者id
				bundlecheckid.putBoolean("hasPurchased", true);
				
				Intent intent = new Intent();
				intent.setClass(context, QuestionPoolDetailExtendActivity.class);
				intent.putExtras(bundlecheckid);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);	
				
			}else if (courseMineList.get(position).getDetailUrl() != null
					&& !"".equals(courseMineList.get(position).getDetailUrl())) {
				// When the course has a non-empty detail URL, it opens the link screen starting at
				// page 0 and passes the URL, course id, name and author id.
				Intent it = new Intent(context, CourseNewLinkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("LinkUrl", courseMineList.get(position).getDetailUrl());
				bundle.putInt("courseId", courseMineList.get(position).getCid());
				bundle.putString("courseName", courseMineList.get(position).getName());
				bundle.putInt("pageNumber", 0);
				bundle.putInt("courseAuthorId", courseMineList.get(position).getUid());
				bundle.putBoolean("hasPurchased", true);
				it.putExtras(bundle);
				context.startActivity(it);
				((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				// Otherwise it opens the course content screen.
				Intent courseContent = new Intent(context, CourseContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ID", courseMineList.get(position).getCid());
				bundle.putString("courseName", courseMineList.get(position).getName());
				bundle.putInt("uid",courseMineList.get(position).getUid());
				bundle.putString("linkId", courseMineList.get(position).getLink_id());
				// The extras are nested under the single key "Course_ID" rather than placed
				// directly on the intent, so the receiving screen must read that bundle first.
				courseContent.putExtra("Course_ID", bundle);
				context.startActivity(courseContent);
				((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

		}

	}

	/**
	 * 学习轨迹点击事件
	 */
	class LearnTraceOnClickListener implements View.OnClickListener {
		int position;

		public LearnTraceOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only the course id is passed, nested in a bundle under "Course_ID" as the content
			// screen does.
			Intent courseContent = new Intent(context,
					LearningtraceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ID", courseMineList.get(position).getCid());
			courseContent.putExtra("Course_ID", bundle);
			context.startActivity(courseContent);
			((Activity) context).overridePendingTransition(
					R.anim.slide_in_right, R.anim.slide_out_left);
		}

	}

}
