/*
 * Lets a user add a new evaluation label for the guide whose uid comes in the launching intent.
 * Labels passed in the intent appear as tappable tags, and tapping one copies its text into the
 * edit box. Send posts the trimmed text and the uid as JSON. The HTTP callback cb turns the server
 * reply into one of four message codes and posts it to handler. The handler shows a toast and
 * hides the loading dialog, and on success only it returns the new label to the caller with
 * setResult and finishes.
 */
package com.dy.imsa.msl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.StudyInfo;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.FlowLayout;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddNewEvaluationAty extends BaseAty implements View.OnClickListener {
	private static final Logger L = LoggerFactory
			.getLogger(AddNewEvaluationAty.class);

	private TextView mCancel;
	private TextView mSend;
	private EditText mEvaluationContent;
	private FlowLayout mHotLabelLayout;

	/**
	 * Labels from the intent extra guide_evaluation_label; when the extra is absent this is null
	 * and no tags are drawn.
	 */
	private ArrayList<StudyInfo.Evaluation> mEvaluations;

	private String mUid;
	/**
	 * Text of the last request sent, read by the handler on success to build the returned label,
	 * so it is set before the post is issued.
	 */
	private String mContent;
	
	private LoadingDialog loadingDialog;

	/**
	 * What-codes for handler messages: cb picks one per reply and handleMessage turns each into a
	 * toast.
	 */
	protected static final int MSG_LOAD_FAIL = 0;
	protected static final int MSG_LOAD_SUCCESS = 1;
	protected static final int MSG_LOAD_CONTENT_EXIST = 2;
	protected static final int MSG_LOAD_NO_INTERNET = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msl_chat_add_evaluation_aty);

		initViews();
		initData();
		initEvents();
	}

	private void initViews() {
		mCancel = (TextView) findViewById(R.id.add_evaluation_cancel);
		mSend = (TextView) findViewById(R.id.add_evaluation_send);
		mEvaluationContent = (EditText) findViewById(R.id.add_evaluation_content);
		mHotLabelLayout = (FlowLayout) findViewById(R.id.add_evaluation_hot_label_layout);
	}

	private void initData() {
		mUid = getIntent().getStringExtra("guide_uid");
		mEvaluations = (ArrayList<StudyInfo.Evaluation>) getIntent()
				.getSerializableExtra("guide_evaluation_label");
		// A missing or empty uid finishes the activity, though the rest of onCreate still runs in
		// this call.
		if (TextUtils.isEmpty(mUid)) {
			finish();
		}
		if (mEvaluations != null) {
			initHotLabelLayout(mEvaluations);
		}
	}

	private void initEvents() {
		mCancel.setOnClickListener(this);
		mSend.setOnClickListener(this);
	}

	/**
	 * Adds one inflated tag view per label in list order; an empty list adds nothing.
	 */
	private void initHotLabelLayout(ArrayList<StudyInfo.Evaluation> evaluations) {
		for (StudyInfo.Evaluation e : evaluations) {
			mHotLabelLayout.addView(getHotLabelLayout(e));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_evaluation_cancel) {
			finish();
		} else if (id == R.id.add_evaluation_send) {
			// Trimming first means whitespace-only input counts as empty and is rejected before
			// any request.
			requestAddEvaluation(mEvaluationContent.getText().toString()
					.trim(), mUid);
		} // 这里点击到的是每个textview
		else if(id == R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content){
			TextView evaluantionTV=(TextView)v;
			mEvaluationContent.setText(evaluantionTV.getText());
		}
	}

	private void requestAddEvaluation(String content, String uid) {
		try {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(AddNewEvaluationAty.this, "内容不能为空！",
						Toast.LENGTH_SHORT).show();
			} else {
				createProgressDialog(" 加载中，请稍候... ");
				this.mContent = content;
				// The body holds uid as a number and the text under style, e.g. uid "42" and text
				// "patient" give {"uid":42,"style":"patient"}, with key order left to the HashMap.
				Map<String, Object> args = new HashMap<String, Object>();
				// A non-numeric uid makes Integer.valueOf throw; the catch below reports a failure
				// and no request is sent.
				args.put("uid", Integer.valueOf(uid));
				args.put("style", content);
				// The JSON's bytes in the platform default encoding are reinterpreted one byte per
				// char as ISO-8859-1 before being posted.
				String json = new String(new Gson().toJson(args).getBytes(),
						"iso8859-1");
				// The token goes as a request argument and the JSON as the body; the reply arrives
				// later in cb.
				H.doPostData(UrlConfig.getAddEvaluationUrl(),
						Args.A("token", AppUserData.getToken()), json, cb);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Encoding or posting errors raised here are reported through the same failure toast.
			handler.sendEmptyMessage(MSG_LOAD_FAIL);
		}
	}

	// 名片互动-导学老师-学习印象-评价标签配置
	private View getHotLabelLayout(StudyInfo.Evaluation e) {
		// Inflating with a null parent means the XML root's layout_ attributes are not turned into
		// layout params.
		View impressionItem = LayoutInflater.from(AddNewEvaluationAty.this)
				.inflate(
						R.layout.msl_chat_student_info_by_guide_study_teacher_impression_item,
						null);
		TextView content = (TextView) impressionItem
				.findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content);
		content.setText(e.getStyle());
		content.setOnClickListener(this);
		return impressionItem;
	}

	/**
	 * Network errors hide the dialog and signal no-internet; a reply with code 0 is success, code
	 * 1 with exactly the server text 该风格已存在 means the label exists, and any other code or message
	 * is a failure.
	 */
	protected HCallback.HCacheCallback cb = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			hideProgressDialog();
			Message msg = Message.obtain();
			msg.what = MSG_LOAD_NO_INTERNET;
			handler.sendMessage(msg);
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			L.debug("dev : add new evaluation data : {}", data);
			Message msg = Message.obtain();
			try {
				// A body that is not JSON or has no integer code throws into the catch below,
				// which hides the dialog without a toast.
				JSONObject obj = new JSONObject(data);
				int code = obj.getInt("code");
				if (code == 0) { // 添加成功
					msg.what = MSG_LOAD_SUCCESS;
					handler.sendMessage(msg);
				} else if (code == 1) { // 失败
					String resultStr = obj.getString("msg");
					if ("该风格已存在".equals(resultStr)) {
						msg.what = MSG_LOAD_CONTENT_EXIST;
						handler.sendMessage(msg);
					} else {
						msg.what = MSG_LOAD_FAIL;
						handler.sendMessage(msg);
					}
				} else {
					msg.what = MSG_LOAD_FAIL;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				hideProgressDialog();
			}
		}

	};

	/**
	 * Created on the activity's thread, so messages posted from cb are handled there; every branch
	 * hides the loading dialog and only success finishes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_FAIL:
				Toast.makeText(AddNewEvaluationAty.this, "请求失败！",
						Toast.LENGTH_SHORT).show();
				hideProgressDialog();
				break;
			case MSG_LOAD_SUCCESS:
				Toast.makeText(AddNewEvaluationAty.this, "评价成功！",
						Toast.LENGTH_SHORT).show();
				hideProgressDialog();
				// The caller gets a new Evaluation holding just the sent text, under the same
				// extra key used to pass labels in.
				Intent intent = new Intent();
				StudyInfo.Evaluation e = new StudyInfo.Evaluation();
				e.setStyle(mContent);
				intent.putExtra("guide_evaluation_label", e);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case MSG_LOAD_CONTENT_EXIST:
				Toast.makeText(AddNewEvaluationAty.this, "该评价已存在！",
						Toast.LENGTH_SHORT).show();
				hideProgressDialog();
				break;
			case MSG_LOAD_NO_INTERNET:
				Toast.makeText(AddNewEvaluationAty.this, "请检查网络！",
						Toast.LENGTH_SHORT).show();
				hideProgressDialog();
				break;
			default:
				break;
			}
		}

	};
	
	
	/**
	 * Each call replaces the stored reference, so hideProgressDialog can only dismiss the most
	 * recent dialog.
	 */
	private void createProgressDialog(String message) {
		loadingDialog = new LoadingDialog(this, message, true);
	}

	private void hideProgressDialog() {
		// Does nothing when no dialog was created or it is no longer showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
