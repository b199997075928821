/*
 * Lists the file paths of the device's images, newest first, in a plain ListView and returns the
 * tapped one as a one-element Photo list under "pickPhotoData", the extra
 * PickPhotoView.handleResult reads. The theme only changes the title, which shows its maximum
 * count.
 */
package com.dy.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.theme.BaseTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos from the device's images (newest first); a tapped one is the result (RESULT_OK, "pickPhotoData": the
 * picked Photos). "custom_theme" (a BaseTheme) says how many may be picked.
 */
public class PhotoPickerActivity extends Activity {
	/**
	 * Filled once in onCreate and read by the click listener; a list position is an index here,
	 * since the list has no header rows.
	 */
	private final List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		setContentView(list);
		// If the query fails midway, the paths read so far are still shown; a null cursor gives an
		// empty list.
		try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
			while (c != null && c.moveToNext()) {
				paths.add(c.getString(0));
			}
		} catch (Exception e) {
			// no images to show
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<Photo> picked = new ArrayList<Photo>();
				picked.add(new Photo(paths.get(position)));
				setResult(RESULT_OK, new Intent().putExtra("pickPhotoData", picked));
				finish();
			}
		});
		BaseTheme theme = (BaseTheme) getIntent().getSerializableExtra("custom_theme");
		setTitle(theme == null ? "选择图片" : "选择图片 (" + theme.getMaxSelectImageSize() + ")");
	}
}
