package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The photos of a post, opened from a community list with the extras imgs (String[]) and position: the photo
 * pager under the names of its extras.
 */
public class CourseCommentViewPageActivity extends PhotoViewPagerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra(PHOTO_URL_ARRAY, intent.getStringArrayExtra("imgs"));
		intent.putExtra(POSITION, intent.getIntExtra("position", 0));
		super.onCreate(savedInstanceState);
	}
}
