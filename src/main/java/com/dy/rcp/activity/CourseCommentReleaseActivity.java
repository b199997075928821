/*
 * Drives a course-review screen with three star ratings (default 5 each), a text box and a photo
 * strip of at most six entries. pathList holds real photo paths plus a trailing "add" sentinel
 * that PhotoFlowLayout shows as the add button. Whenever the camera or chooser is launched,
 * delPlus removes the sentinel first. onActivityResult, or the delete dialog, then restores it
 * through addPlus and refreshes the layout, so the sentinel appears at most once.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.listener.OnPhotoClickListener;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.PhotoFlowLayout;
import com.dy.rcp.view.RatingStar;
import com.dy.rcp.view.dialog.PhotoDialog;
import com.dy.rcp.view.dialog.TwoButtonTipDialog;
import com.dy.rcpsdk.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 课程 评价发布
 * 
 */
public class CourseCommentReleaseActivity extends Activity implements View.OnClickListener,
		RatingStar.OnStarChangedListener, OnPhotoClickListener {
	private ImageView imgBack;
	private RatingStar starProfile;
	private RatingStar starQuality;
	private RatingStar starService;
	private EditText edtContent;
	private TextView tvTip;
	private PhotoFlowLayout photoFlt;
	private TextView tvCommit;

	/**
	 * Shared with photoFlt through setPathList, so changes here show after photoFlt.refresh().
	 */
	private ArrayList<String> pathList;
	/**
	 * Target file for the camera capture, set by getCameraPath just before launch and read back
	 * when request 40 succeeds.
	 */
	private String cameraPath;
	private PhotoDialog photoDialog;

	private int countProfile;
	private int countQuality;
	private int countService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_comment_release);
		assignViews();
		pathList = new ArrayList<String>();
		addPlus();
		photoFlt.setPathList(pathList);
	}

	private void assignViews() {
		imgBack = (ImageView) findViewById(R.id.img_back);
		starProfile = (RatingStar) findViewById(R.id.star_profile);
		starQuality = (RatingStar) findViewById(R.id.star_quality);
		starService = (RatingStar) findViewById(R.id.star_service);
		edtContent = (EditText) findViewById(R.id.edt_content);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		photoFlt = (PhotoFlowLayout) findViewById(R.id.photo_flowlayout);
		tvCommit = (TextView) findViewById(R.id.tv_commit);
		imgBack.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
		starProfile.setOnStarChangedListener(this);
		starService.setOnStarChangedListener(this);
		starQuality.setOnStarChangedListener(this);
		photoFlt.setOnPhotoClickListener(this);
		countProfile = 5;
		countQuality = 5;
		countService = 5;
		edtContent.addTextChangedListener(new TextWatcher() {
			// 输入框监听，更改，不足5字提示
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				if (charSequence.length() < 5) {
					tvTip.setVisibility(View.VISIBLE);
					// Shows how many more characters are needed. Since 5 - length is one digit
					// from 1 to 5, the span over indices 2 to 3 colours exactly that digit. For
					// example, length 2 gives "还需3个字，即可发表" with "3" in orange.
					SpannableString ss = new SpannableString("还需" + (5 - charSequence.length()) + "个字，即可发表");
					ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 2, 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvTip.setText(ss);
				} else {
					tvTip.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view == imgBack) {
			finish();
		} else if (view == tvCommit) {
			ToastUtil.toastShort("commie");
		}
	}

	@Override
	public void onChange(RatingStar ratingStar, int count) {
		// Compares listener sources by identity to decide which of the three counts to update.
		if (starProfile == ratingStar) {
			countProfile = count;
		} else if (starQuality == ratingStar) {
			countQuality = count;
		} else if (starService == ratingStar) {
			countService = count;
		}
	}

	@Override
	public void onPhotoClick(final String path, int position) {
		// "add" is the sentinel entry, not a file path. Any other value is a real photo and is
		// offered for deletion.
		if (path.equals("add")) {
			photoDialog = new PhotoDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					photoDialog.dismiss();
					delPlus();
					boolean doesHaveCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
					if (doesHaveCamera) {
						// Must run before building the intent, because EXTRA_OUTPUT uses the
						// freshly generated cameraPath.
						getCameraPath();
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
						startActivityForResult(cameraIntent, 40);
					} else {
						ToastUtil.toastShort("没有可用相机");
					}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					photoDialog.dismiss();
					delPlus();
					Intent intent = new Intent(CourseCommentReleaseActivity.this, ChoosePhotoActivity.class);
					// The sentinel has just been removed, so the chooser receives only real paths
					// as its starting selection.
					intent.putStringArrayListExtra("path", pathList);
					startActivityForResult(intent, 50);
				}
			});
			photoDialog.show();
		} else {
			new TwoButtonTipDialog(this, "删除图片", "放弃发送该图片，确定？", "取消", "确定", null,
					new TwoButtonTipDialog.OnButtonClickLister() {
						@Override
						public void onClick() {
							// Removes the first entry equal to path. Then addPlus re-adds the
							// sentinel if the list has dropped below six.
							pathList.remove(path);
							addPlus();
							photoFlt.refresh();
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			// 40 is the camera request. Any other code that returns a "path" list, such as chooser
			// request 50, replaces the whole selection.
			if (requestCode == 40) {
				pathList.add(cameraPath);
				addPlus();
				photoFlt.refresh();
			} else if (intent != null) {
				if (intent.getStringArrayListExtra("path") != null) {
					pathList.clear();
					pathList.addAll(intent.getStringArrayListExtra("path"));
					addPlus();
					photoFlt.refresh();
				}
			} else {
				addPlus();
				photoFlt.refresh();
			}
		} else if (resultCode == RESULT_CANCELED) {
			addPlus();
			photoFlt.refresh();
		}
	}

	private void addPlus() {
		// The sentinel is added only while fewer than six entries exist. With six, the add button
		// disappears.
		if (pathList.size() < 6 && !pathList.contains("add")) {
			pathList.add("add");
		}
	}

	private void delPlus() {
		if (pathList.contains("add")) {
			pathList.remove("add");
		}
	}

	private void getCameraPath() {
		String path = Environment.getExternalStorageDirectory().getPath() + "/rcp/temp/";
		// mkdir creates one level, so the "rcp" parent is made before "rcp/temp".
		File file0 = new File(Environment.getExternalStorageDirectory().getPath() + "/rcp");
		if (!file0.exists()) {
			file0.mkdir();
		}
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		// The current time in milliseconds makes each capture's file name distinct.
		cameraPath = path + "IMG" + System.currentTimeMillis() + ".jpeg";
	}
}
