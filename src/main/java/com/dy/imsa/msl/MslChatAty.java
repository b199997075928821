/*
 * Chat screen for one message group, passed as the serializable extra MG; without it the activity
 * finishes at once. The im-theme manifest meta-data picks the layout. MslChatView does the chat
 * work: this activity wires it up and registers its receiver while resumed. It forwards results
 * from the photo picker, file chooser and course-recommend screens to the view's send methods.
 * Notification conversations or a true isHide extra hide the input bar.
 */
package com.dy.imsa.msl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.CourseRecommend;
import com.dy.imsa.selectfile.FileChooserActivity;
import com.dy.imsa.selectfile.FileUtils;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.util.AndroidSupportUtils;
import com.dy.imsa.util.IMRequestManager;
import com.dy.photopicker.activity.PhotoPickerActivity;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.GreenTheme;

import java.util.ArrayList;

import org.cny.awf.base.BaseAty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MslChatAty extends BaseAty implements View.OnClickListener {
	private static final Logger L = LoggerFactory
			.getLogger(MslChatView.class);

	protected MslChatView cview;
	protected ImDbI.MsgG mg;
	protected LinearLayout sendPhoto;
	protected LinearLayout sendFile;
	/**
	 * Request codes for startActivityForResult; onActivityResult matches SELECT_FILE and
	 * COURSE_RECOMMEND, while the photo picker uses the literal 6.
	 */
	public final static int SELECT_PHOTO = 1;
	public final static int TAKE_PHOTO = 2;
	public static final int SELECT_FILE = 3;
	public static final int COURSE_RECOMMEND = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ("aikexue".equals(AndroidSupportUtils.getStringMetaData(this,
				"im-theme"))) {
			setContentView(R.layout.msl_chat_aty_for_aikexue);
		} else {
			setContentView(R.layout.msl_chat_aty);
		}

		Intent it = getIntent();
		mg = (ImDbI.MsgG) it.getSerializableExtra("MG");
		// With no group to show, the activity finishes and none of the views below are bound.
		if (mg == null) {
			L.debug("the require MsgG argument not found");
			finish();
		} else {
			cview = (MslChatView) findViewById(R.id.msl_chat_rview);
			sendPhoto = (LinearLayout) findViewById(R.id.msl_chat_tool_send_photo);
			sendFile = (LinearLayout) findViewById(R.id.msl_chat_tool_send_file);

			cview.setIMDownloadManager(IMRequestManager
					.getInstance(getApplicationContext()));
			cview.init(mg, this);

			boolean isHideBottom = it.getBooleanExtra("isHide", false);
			String color=it.getStringExtra("color");
			if (isHideBottom || ImDbI.isNotifyID(mg.id_g)) // 判断是否是通知消息的会话，如果是，底部的编辑框不显示
				cview.hideBottom();
			
			// Only the exact value blue changes the bar; null or any other value keeps the
			// layout's default.
			if(color!=null&&color.equals("blue")){
				cview.setTopBarColorBlue();
			}

			sendPhoto.setOnClickListener(this);
			sendFile.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// 发送图片
			if (id == R.id.msl_chat_tool_send_photo) {
				startPhotoActivity();
			}
			// 发送文件
			else if (id == R.id.msl_chat_tool_send_file) {
				Intent intent = new Intent(this, FileChooserActivity.class);
				startActivityForResult(intent, SELECT_FILE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Pairs with regRec in onResume, so registration happens only between resume and pause.
		cview.unregRec();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		cview.updateUnReadMsgs();
		cview.regRec();

		// Hides the keyboard 100 ms after resume, posted on the view's message queue.
		cview.postDelayed(new Runnable() {
			@Override
			public void run() {
				cview.hideKeyboard();
			}
		}, 100);
	}

	public void startPhotoActivity() {
		// Camera capture is enabled, content type 2 as given, and at most one image can be picked,
		// matching the single photo read in onActivityResult.
		BaseTheme theme = new GreenTheme();
		theme.setIsCanTakePhoto(true);
		theme.setContentType(2);
		theme.setMaxSelectImageSize(1);
		Intent intent = new Intent(this, PhotoPickerActivity.class);
		intent.putExtra("custom_theme", theme);
		// request code for the photo picker result
		startActivityForResult(intent, 6);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.debug("requestCode : {}, resultCode : {}", requestCode, resultCode);
		if (requestCode == COURSE_RECOMMEND) // 选择推荐课程
		{
			if (resultCode == RESULT_OK && null != data) {
				CourseRecommend cr = (CourseRecommend) data
						.getSerializableExtra("courseRecommend");
				cview.sendCourseRecommend(cr);
			}
		}
		// Only the first picked photo is sent; a null or empty list, or a null first entry, sends
		// nothing.
		if (requestCode == 6) {
			if (resultCode == RESULT_OK) {
				ArrayList<Photo> photos = (ArrayList<Photo>) data
						.getSerializableExtra("pickPhotoData");
				if (photos == null || photos.isEmpty()) {
					return;
				}
				Photo photo = photos.get(0);
				if (photo == null) {
					return;
				}
				cview.sendImg(photo.getDataPath());
			}
		}
		// The chooser returns a Uri that FileUtils resolves to a path, and sendFile gets both; any
		// exception while sending shows a failure toast.
		if (requestCode == SELECT_FILE) {
			if (resultCode == RESULT_OK && data != null) {
				L.debug("data : {}", data.getDataString());
				Uri fileUrl = data.getData();
				if (fileUrl != null) {
					try {
						String path = FileUtils.getPath(this, fileUrl);
						L.debug("file path : {}", path);
						cview.sendFile(fileUrl, path);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "文件发送失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The slide animation runs on every finish, including the early finish when MG is missing.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
