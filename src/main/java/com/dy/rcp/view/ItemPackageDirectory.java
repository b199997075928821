/*
 * List row that inflates its own layout and shows or hides a section line under a chapter title
 * each time the row is tapped, turning an arrow to match.
 */
package com.dy.rcp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcpsdk.R;

public class ItemPackageDirectory extends RelativeLayout implements View.OnClickListener{
	private boolean isOpen=false;
	private ImageView imgArrow;
	private TextView tvChapter,tvSection;

	public ItemPackageDirectory(Context context) {
		super(context);
		init();
	}


	public ItemPackageDirectory(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemPackageDirectory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_package_directory, this);
		tvChapter = (TextView) findViewById(R.id.tv_chapter);
		imgArrow=(ImageView)findViewById(R.id.img_arrow);
		tvSection=(TextView)findViewById(R.id.tv_section);


		// The row starts closed, so the first tap shows the section and turns the arrow to 180
		// degrees.
		isOpen=false;
		setOnClickListener(this);
		
	}

	// Toggles the section text and rotates the arrow
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// The rotation target is absolute, so closing always returns the arrow to 0 however many
		// times it has turned.
		if(isOpen){
			tvSection.setVisibility(GONE);
			imgArrow.animate().rotation(0).setDuration(200).start();
			isOpen=false;
		}else{
			tvSection.setVisibility(VISIBLE);
			imgArrow.animate().rotation(180).setDuration(200).start();
			isOpen=true;
		}
	}
	
	public void setData(){
		tvChapter.setText("chapter");
		tvSection.setText("---section---");
	}

	/**
	 * Fills both texts from one string: "Unit 1" gives chapter "Unit 1" and section "---Unit
	 * 1---".
	 */
	public void test(String s){
		tvChapter.setText(s);
		tvSection.setText("---"+s+"---");
	}
}
