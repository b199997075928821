/*
 * Builds a course-review form whose result goes back to the calling activity: a rating from a
 * radio group, required text, and up to a grid of uploaded images. Tapping an empty grid slot
 * opens the system image picker. onActivityResult resolves the picked file path, then uploadImage
 * shrinks and JPEG-encodes it and posts it. uploadImageCb stores the returned server path in
 * commentIMgs, and the handler refreshes the grid. On submit, onClick joins those server paths
 * with "|" and returns content, score and imgs with RESULT_OK.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.adapter.CourseCommentUploadImgAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseCommentInputActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImageView;

	private TextView tittleBarText;

	private org.cny.awf.view.ImageView titleImage;

	private TextView title;

	private RadioGroup commentType;

	private EditText content;

	private GridView uploadImgsGridView;

	private CourseCommentUploadImgAdapter uploadImageAdapter;

	private TextView subCommetBtn;

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Defaults to 3, the same value the "good" radio button sets, so an untouched radio group
	 * still yields a valid score.
	 */
	private int score = 3;

	/**
	 * Server-side paths of uploaded images, in upload order. The grid adapter displays this list,
	 * and the submit handler joins it.
	 */
	private List<String> commentIMgs = new ArrayList<String>();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("AAAAA", "notifyDataSetChanged");
			uploadImageAdapter.setUploadImgAdapterData(commentIMgs);
			uploadImageAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 这行代码需要放在 setContentView
															// 之前
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_comment_input);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
		initView();
		Intent intent = getIntent();
		logger.info("getIntent----");
		// The first entry of the optional "img" array, resized by ImageTools, becomes the course
		// cover. A missing or empty array leaves the image unset.
		String[] pics = intent.getStringArrayExtra("img");
		logger.info("img----" + intent.getStringExtra("title"));
		logger.info("img-HEH---" + pics);
		logger.info("img-FOR---");
		if (pics != null && pics.length >= 1)
			titleImage.setUrl(ImageTools.MyCourseImageSize(pics[0]));
		title.setText(intent.getStringExtra("title"));
	}

	protected HCallback.HCacheCallback uploadImageCb = new HCallback.HCacheCallback() {
		@Override
		public void onError(CBase req, String reqMethod, Throwable e) throws Exception {
			ToastUtil.toastShort("当前网络不可用，请检查");
		}

		// post请求上传图片返回值
		@Override
		public void onSuccess(CBase req, HResp resp, String json) throws Exception {
			try {
				// The response is expected to hold the uploaded file's server path under "data". A
				// missing key throws and falls into the failure toast, so nothing is added.
				JSONObject data = new JSONObject(json);
				logger.info("upload image path:" + data.getString("data"));
				commentIMgs.add(data.getString("data"));
				// The list is changed here, but the grid is refreshed through the handler rather
				// than directly.
				Message msg = Message.obtain();
				handler.sendMessage(msg);
			} catch (Exception e) {
				logger.error(e.getMessage());
				ToastUtil.toastShort("图片上传失败");
			}
		}
	};

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.backImg) {
			finish();
		} else if (vid == R.id.sub_comment) {
			// subCommetBtn
			String msg = content.getText().toString().trim();
			logger.info("comment content:" + msg);
			if (msg.length() < 1) {
				ToastUtil.toastShort("评论内容不能为空");
				return;
			}
			// Joins the paths with "|" and no trailing separator: ["a","b","c"] gives "a|b|c", one
			// path gives "a", and no images gives "".
			String imgs = "";
			for (int i = 0; i < commentIMgs.size(); i++) {
				if (i != commentIMgs.size() - 1) {
					imgs = imgs + commentIMgs.get(i) + "|";
				} else {
					imgs = imgs + commentIMgs.get(i);
				}
			}

			// 返回评论结果
			Intent intent = new Intent();
			intent.putExtra("content", msg);
			intent.putExtra("score", score);
			intent.putExtra("imgs", imgs);
			Log.i("AAAAA", imgs);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 初始化元件
	 */
	private void initView() {
		tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		tittleBarText.setText("课程评价");

		// 左上角返回
		backImageView = (ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);

		// 课程封面照片 titleImage
		titleImage = (org.cny.awf.view.ImageView) findViewById(R.id.comment_intput_title_img);

		// title
		title = (TextView) findViewById(R.id.comment_intput_title);

		// 评论类型
		commentType = (RadioGroup) findViewById(R.id.comment_select_group);
		// Keeps score in step with the checked radio button.
		commentType.setOnCheckedChangeListener(new CommentTypeOnClickListener());

		// 评论内容
		content = (EditText) findViewById(R.id.comment_content);

		// 提交按钮
		subCommetBtn = (TextView) findViewById(R.id.sub_comment);
		subCommetBtn.setOnClickListener(this);

		// 上传照片列表
		uploadImgsGridView = (GridView) findViewById(R.id.comment_upload_img_listview);
		uploadImageAdapter = new CourseCommentUploadImgAdapter(this);
		uploadImgsGridView.setAdapter(uploadImageAdapter);
		// Tapping a filled slot deletes that image, and tapping a slot past the list opens the
		// picker.
		uploadImgsGridView.setOnItemClickListener(new GridViewClickDel());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; any successful result carrying data is treated as a
		// picked image.
		if (data != null && resultCode == RESULT_OK) {
			// 获取上传的图片路径
			Uri selectedImage = data.getData();
			// 从图片获得路径

			if (selectedImage != null) {
				// Asks the content resolver for the MediaStore DATA column to turn the content Uri
				// into a file path. Both a missing row and a missing column leave picturePath
				// null.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				String picturePath = null;
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							if (columnIndex >= 0)
								picturePath = cursor.getString(columnIndex);
						}
					} finally {
						// Closed in finally so the cursor is released even if reading it throws.
						cursor.close();
					}
				}
				if (picturePath == null) {
					ToastUtil.toastShort("找不到图片");
					return;
				}
				File file = new File(picturePath);
				if (!file.exists()) {
					ToastUtil.toastShort("图片不存在");
					return;
				}
				uploadImage(picturePath);
			} else {
				ToastUtil.toastShort("找不到图片");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图片
	 * 
	 * @param path
	 */
	private void uploadImage(String path) {
		// Decodes a downsampled bitmap first so that an unreadable file stops here with a toast
		// before any request is made.
		Bitmap _bittmap = compressImageWidthHeight(path, 480, 800);
		if (_bittmap == null) {
			ToastUtil.toastShort("图片不存在");
			return;
		}
		logger.info("starting uploading image ,image path:" + path);
		// Posts the image as multipart field "file" to the file server's upload API. The current
		// SSO token is appended to the query string, and the result goes to uploadImageCb.
		H.doPost(Config.getFSSrvAddr() //
				+ "Fsrv/srv/api/uload?m=C&picType=2&pub=1&token=" //
				+ Dysso.getToken(), //
				"file", compressImageQuality(compressImageWidthHeight(path, 480, 800)), uploadImageCb);
	}

	private Bitmap compressImageQuality(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// First pass encodes at quality 50. If that is still over 100 KB, the loop re-encodes from
		// quality 100 downward in steps of 10 until the output is 100 KB or less.
		image.compress(Bitmap.CompressFormat.JPEG, 50, baos); // 质量压缩方法，以50的质量压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			Log.i("AAAAA", "com");
			baos.reset(); // 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// Decodes the compressed bytes back into a Bitmap, so the caller receives the
		// JPEG-degraded image rather than the bytes.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		return bitmap;
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public Bitmap compressImageWidthHeight(String pathName, int minWidth, int minHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass reads the width and height without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		int w = options.outWidth;
		int h = options.outHeight;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = 1;
		if (w != 0 && h != 0 && minWidth != 0 && minHeight != 0) {
			// Averages the two shrink ratios using integer division. For example, a 1920x2560
			// photo with 480x800 gives (4 + 3) / 2 = 3. A photo smaller than the targets gives 0,
			// which the decoder treats like 1.
			int sampleSize = (w / minWidth + h / minHeight) / 2;
			options.inSampleSize = sampleSize;
		}
		options.inJustDecodeBounds = false;
		BitmapFactory.decodeFile(pathName, options);
		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * 评论类型监听器
	 */
	private class CommentTypeOnClickListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int buttonId = group.getCheckedRadioButtonId();
			if (buttonId == R.id.course_comment_listview_sel_good) {
				// Mapping: good is 3, middle is 2, bad is 1. Any other id leaves the previous
				// score.
				score = 3;
			} else if (buttonId == R.id.course_comment_listview_sel_middle) {
				score = 2;
			} else if (buttonId == R.id.course_comment_listview_sel_bad) {
				score = 1;
			}

		}
	}

	/**
	 * 点击空位选择图片，点击已有图片则删除
	 */
	private class GridViewClickDel implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Positions at or past the list size are the empty "add" slots. Request code 1 is
			// sent, but onActivityResult does not distinguish request codes.
			if (commentIMgs.size() <= position) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			} else {
				// The removed path only leaves the local list; nothing is sent to the server.
				commentIMgs.remove(position);

				uploadImageAdapter.setUploadImgAdapterData(commentIMgs);
				uploadImageAdapter.notifyDataSetChanged();
			}
		}
	}

}
