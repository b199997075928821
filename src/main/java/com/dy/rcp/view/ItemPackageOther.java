/*
 * Row view for one item of a course package. It inflates its own layout and shows the entity's
 * name, description, time group and teacher next to three dot icons. It also has an expired badge
 * whose state matches the dot colour.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.bean.CoursePackage;
import com.dy.rcpsdk.R;

public class ItemPackageOther extends RelativeLayout {

	private ImageView imgExpired,imgTime,imgTeacher,imgProfile;

	private TextView tvTitle,tvTime,tvTeacher,tvProfile;

	public ItemPackageOther(Context context) {
		super(context);
		init();
	}


	public ItemPackageOther(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemPackageOther(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_package_other, this);
		imgExpired = (ImageView) findViewById(R.id.img_expired);
		tvTitle=(TextView)findViewById(R.id.tv_title);
		imgTime=(ImageView)findViewById(R.id.img_time);
		imgTeacher=(ImageView)findViewById(R.id.img_teacher);
		imgProfile=(ImageView)findViewById(R.id.img_profile);
		tvTime=(TextView)findViewById(R.id.tv_time);
		tvTeacher=(TextView)findViewById(R.id.tv_teacher);
		tvProfile=(TextView)findViewById(R.id.tv_profile);
		
	}

	/**
	 * Expired state: the badge is shown and all three dots turn grey; setUnExpired below does the
	 * reverse, with green dots and no badge.
	 */
	private void setExpired(){
		imgExpired.setVisibility(VISIBLE);
		imgTime.setImageResource(R.drawable.dot_grey);
		imgTeacher.setImageResource(R.drawable.dot_grey);
		imgProfile.setImageResource(R.drawable.dot_grey);
	}
	
	private void setUnExpired(){
		imgExpired.setVisibility(GONE);
		imgTime.setImageResource(R.drawable.dot_green);
		imgTeacher.setImageResource(R.drawable.dot_green);
		imgProfile.setImageResource(R.drawable.dot_green);
	}

	/**
	 * Always shows the item as not expired, whatever the entity holds; the texts come straight
	 * from its getters.
	 */
	public void setData(CoursePackage.DataEntity.AttrsEntity.ContentEntity entity){
		tvTitle.setText(entity.getName());
		tvProfile.setText(entity.getDiscribe());
		tvTime.setText(entity.getTimeGroup());
		tvTeacher.setText(entity.getTeacherName());
		setUnExpired();
	}

	/**
	 * Fills the texts with fixed sample values and leaves the dots and badge as they are.
	 */
	public void test(String s){
		tvTitle.setText(s);
		tvTeacher.setText("Kobe");
		tvProfile.setText("player");
		tvTime.setText("11:20");
	}

}
