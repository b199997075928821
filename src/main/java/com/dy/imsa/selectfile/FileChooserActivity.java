/*
 * File picker on a plain ListView. show lists a folder sorted and keeps files in step with the
 * adapter rows, so a tap position indexes it. A tapped folder is shown in place; a tapped file
 * ends the screen. Back climbs to the parent folder until the storage root is reached, then leaves
 * with no result.
 */
package com.dy.imsa.selectfile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a file: browses the folders from the device's storage; a tapped file is the result (its file: Uri as
 * data, RESULT_OK).
 */
public class FileChooserActivity extends Activity {
	private ListView list;
	private File dir;
	private final List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		setContentView(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				if (f.isDirectory()) {
					show(f);
				} else {
					setResult(RESULT_OK, new Intent().setData(Uri.fromFile(f)));
					finish();
				}
			}
		});
		show(Environment.getExternalStorageDirectory());
	}

	void show(File d) {
		dir = d;
		setTitle(d.getPath());
		files.clear();
		// listFiles gives null when the folder can't be read, which leaves the list empty.
		File[] fs = d.listFiles();
		if (fs != null) {
			// File sorts by its path name.
			Arrays.sort(fs);
			files.addAll(Arrays.asList(fs));
		}
		List<String> names = new ArrayList<String>();
		for (File f : files) {
			names.add(f.getName() + (f.isDirectory() ? "/" : ""));
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onBackPressed() {
		// Stops climbing at the storage root or at the top of the file system.
		if (dir != null && dir.getParentFile() != null && !dir.equals(Environment.getExternalStorageDirectory())) {
			show(dir.getParentFile());
		} else {
			super.onBackPressed();
		}
	}
}
