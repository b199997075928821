/*
 * Shows the profile, search history, browse history, suggested courses and joined courses of the
 * user whose id arrives in the launching intent, fetched from the help-study endpoint. Control
 * runs from onCreate through initData to loadHelpData, whose HTTP callbacks feed handleData; it
 * parses the JSON into mHelpData and posts a result code to the handler, whose success branch
 * redraws every section through setHelpData and the row-building helpers. mHelpData is the shared
 * state, written on each parsed response, cached or fresh, and read whenever the screen is
 * redrawn. Views must be bound before any load starts, since loading toggles their visibility.
 */
package com.dy.imsa.msl;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.CourseRecommend;
import com.dy.imsa.bean.StudyInfo.BrowseRecords.BrowseRecord;
import com.dy.imsa.bean.StudyInfo.GuessInterest;
import com.dy.imsa.bean.StudyInfo.SearchRecords.SearchRecord;
import com.dy.imsa.bean.StudyInfo.StudyCourse;
import com.dy.imsa.bean.StudyInfo.UserInfo;
import com.dy.imsa.bean.StudyInfo.UserInfo.UserInfoAttr;
import com.dy.imsa.bean.StudyInfoByHelp;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.SwipeLayout;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;
import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MslChatHelpStudyInfoAty extends BaseAty implements View.OnClickListener {
	private static final Logger L = LoggerFactory.getLogger(MslChatGuideStudyInfoAty.class);
	/**
	 * Intent extra keys: GUIDE_UID is required and initData closes the screen without it, while
	 * GUIDE_PORTRAIT is the portrait URL shown as given rather than taken from the response.
	 */
	public static final String GUIDE_UID = "guide_uid";
	public static final String GUIDE_PORTRAIT = "guide_portrait";
	
	/**
	 * Result codes handed from the HTTP callbacks to the handler in Message.what; each decides
	 * which of the scroll view and the no-network view ends up visible.
	 */
	protected static final int MSG_LOAD_FAIL = 0;
	protected static final int MSG_LOAD_SUCCESS = 1;
	protected static final int MSG_LOAD_CONTENT_EMPTY = 2;
	protected static final int MSG_LOAD_NO_INTERNET = 3;
	protected static final int MSG_LOAD_FAIL_BY_SERVER = 4;
	
	private LoadingDialog loadingDialog;
	View mAddImpressionView;
	
	private ImageView mBack;
	private ImageView mDetailInfoArrow;
	private LinearLayout mDetailInfoLayout;
	private ScrollView mScrollView;
	private View mNoInternet;
	private RelativeLayout mDetailInfoTab;
	private LinearLayout mSearchRecordLayout;
	private LinearLayout mBrowseRecordLayout;
	private LinearLayout mGuessInterestLayout;
	private LinearLayout mParticipationCourseLayout;
	private org.cny.awf.view.ImageView mUserPortrait;
	private TextView mUsername;
	private TextView mUserAge;
	private TextView mUserArea;
	private String mUid;
	/**
	 * Parsed response, null until the first successful parse and replaced by every later parse or
	 * by setStudyInfoByHelp; setHelpData reads it to draw the screen.
	 */
	private StudyInfoByHelp mHelpData;
	private String mUserPortraitUrl;
	
	@Override
	protected void onCreate(Bundle onSavedInstance) {
		super.onCreate(onSavedInstance);
		setContentView(R.layout.msl_chat_student_info_by_help_study_teacher);

		// Views are bound first because initData may start a load that hides and shows them;
		// initEvents still runs when initData has already called finish.
		initViews();
		initData();
		initEvents();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.guide_study_course_back);
		mUserPortrait = (org.cny.awf.view.ImageView) findViewById(R.id.guide_study_info_portrait);
		mUsername = (TextView) findViewById(R.id.guide_study_info_name);
		mUserAge = (TextView) findViewById(R.id.guide_study_info_age);
		mUserArea = (TextView) findViewById(R.id.guide_study_info_area);
		mNoInternet = findViewById(R.id.help_study_no_internet);
		mScrollView = (ScrollView) findViewById(R.id.help_study_course_scrollview);
		
		initLayoutGroup();
		
	}

	private void initLayoutGroup() {
		mDetailInfoTab = (RelativeLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info);
		mDetailInfoLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info_layout);
		mDetailInfoArrow = (ImageView) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info_tab_arrow);
		mSearchRecordLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_search_record_layout);
		mBrowseRecordLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_browse_record_layout);
		mGuessInterestLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_guess_interest_layout);
		mParticipationCourseLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_participation_course_layout);
	}
	
	private void initEvents() {
		mBack.setOnClickListener(this);
		mDetailInfoTab.setOnClickListener(this);
		mNoInternet.setOnClickListener(this);
	}

	private void initData() {
		mUid = getIntent().getStringExtra(GUIDE_UID);
		mUserPortraitUrl = getIntent().getStringExtra(GUIDE_PORTRAIT);
		// Without a target id there is nothing to request, so the screen closes at once and no
		// request is made.
		if (mUid == null) {
			finish();
			return;
		}
		doHelpData();
	}

	private void doHelpData() {
		// A null mHelpData means nothing has been parsed yet, so go to the network; otherwise
		// redraw from the held data without a request.
		if (mHelpData == null) {
			// 首次进行加载网络数据
			loadHelpData();
		} else {//加载已保存在业务类中的数据
			setHelpData();
		}
	}

	private void loadHelpData() {
		createProgressDialog(" 加载中，请稍候... ");
		// Both content views stay hidden while loading; the handler shows one of them again once a
		// result code arrives.
		mScrollView.setVisibility(View.GONE);
		mNoInternet.setVisibility(View.GONE);
		final List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		// tar carries the target uid and token the current user's token; the debug log below masks
		// the token as ***.
		args.add(new BasicNameValuePair("tar", mUid));
		args.add(new BasicNameValuePair("token", AppUserData.getToken()));
		L.debug("dev : helpStudy url : {}", UrlConfig.getHelpStudyUrl() + "?" + "tar=" + mUid + "&token=***");
		
		// The cache callback can render stored data before the network reply arrives; both routes
		// go through handleData, and the isCache flag tells the handler whether to keep the
		// loading dialog up.
		H.doGet(UrlConfig.getHelpStudyUrl(), args, new HCallback.HCacheCallback(){

			@Override
			public void onCache(CBase c, HResp res, String cache) throws Exception {
				handleData(cache,true);
			}

			@Override
			public void onError(CBase c, String cache, Throwable err) throws Exception {
				// The dialog is dismissed only while the activity is alive; isDestroyed exists
				// only from API 17, so older versions rely on the isFinishing check alone.
				if (!isFinishing()) {
					if (Build.VERSION.SDK_INT >= 17) {
						if (!MslChatHelpStudyInfoAty.this.isDestroyed()) {
							hideProgressDialog();
						}
					} else {
						hideProgressDialog();
					}
				}
				// No cache flag is attached here; the handler switches the screen to the retry
				// view.
				Message msg = Message.obtain();
				msg.what = MSG_LOAD_NO_INTERNET;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(CBase c, HResp res, String data) throws Exception {
				// A null body posts nothing, which leaves the loading dialog and hidden content as
				// they are.
				if (data != null) {
					handleData(data, false);
				}
			}
		});
	}

	/**
	 * Turns a response body into one result code: code 0 with a parsable data object replaces
	 * mHelpData and gives MSG_LOAD_SUCCESS, any other code gives MSG_LOAD_FAIL, and a body that is
	 * not JSON or lacks code or data gives MSG_LOAD_FAIL_BY_SERVER. The boxed isCache travels in
	 * msg.obj.
	 */
	private void handleData(String data, boolean isCache) {
		Message msg = Message.obtain();
		msg.obj = isCache;
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.getInt("code") == 0) {
					Gson gson = new Gson();
					mHelpData = gson.fromJson(obj.getString("data"), StudyInfoByHelp.class);
					L.debug("dev : helpStudy json : {}", mHelpData.toString());
					msg.what = MSG_LOAD_SUCCESS;
					handler.sendMessage(msg);
			} else {
				msg.what = MSG_LOAD_FAIL;
				handler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = MSG_LOAD_FAIL_BY_SERVER;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Replaces the held data without redrawing; it takes effect on the next doHelpData or
	 * setHelpData call.
	 */
	public void setStudyInfoByHelp(StudyInfoByHelp hd) {
		mHelpData = hd;
	}

	/**
	 * Bound to the thread that constructs the activity, so the view changes requested from the
	 * HTTP callbacks are made there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only a non-cache result hides the loading dialog, so data drawn from cache stays
			// under the dialog until the network result arrives.
			boolean isFromCache = NetworkUtil.getCacheValue(msg.obj);
			if (!isFromCache) {
				hideProgressDialog();
			}
			switch (msg.what) {
			case MSG_LOAD_NO_INTERNET:
				mScrollView.setVisibility(View.GONE);	
				mNoInternet.setVisibility(View.VISIBLE);
				break;
			case MSG_LOAD_SUCCESS:
				setHelpData();
				mScrollView.setVisibility(View.VISIBLE);	
				mNoInternet.setVisibility(View.GONE);
				break;
			// A failing code leaves both views hidden, so the user sees only the toast and the
			// header, with no retry view.
			case MSG_LOAD_FAIL:
				Toast.makeText(MslChatHelpStudyInfoAty.this, "请求失败！", Toast.LENGTH_SHORT).show();
				mNoInternet.setVisibility(View.GONE);
				mScrollView.setVisibility(View.GONE);
				break;
			case MSG_LOAD_FAIL_BY_SERVER:
				// A cached body that cannot be parsed fails quietly; only a network body shows the
				// maintenance toast.
				if (!isFromCache) {
					Toast.makeText(MslChatHelpStudyInfoAty.this, "服务器正在维护中！", Toast.LENGTH_SHORT).show();
				}
				mNoInternet.setVisibility(View.GONE);
				mScrollView.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Course tiles and suggestion views carry their bean in the view tag, set when their rows
		// were built, and are told apart here by id.
		int id = v.getId();
		if (id == R.id.guide_study_course_back) {
			finishAty();
		} else if (id == R.id.msl_chat_student_info_by_help_study_teacher_detail_info) {
			// The detail section toggles between open and collapsed, with the arrow pointing up
			// when open.
			if (mDetailInfoLayout.getVisibility() == View.GONE) {
				mDetailInfoArrow.setImageResource(R.drawable.ic_arrow_up_btn);
				mDetailInfoLayout.setVisibility(View.VISIBLE);
			} else {
				mDetailInfoArrow.setImageResource(R.drawable.ic_arrow_down_btn);
				mDetailInfoLayout.setVisibility(View.GONE);
			}
		} else if (id == R.id.help_study_student_participation_course_layout_1
				|| id == R.id.help_study_student_participation_course_layout_2) {
			startCourseDetailActivity((StudyCourse) v.getTag());
		} else if (id == R.id.help_study_no_internet) {
			// The retry view starts a fresh request even if data is already held.
			loadHelpData();
		} else if (id == R.id.help_study_teacher_guess_interest_item_info_course_introduce_btn) {
			courseRecommend((GuessInterest)v.getTag());
		} else if (id == R.id.help_study_teacher_guess_interest_item_info_course_iv) {
			startCourseDetailActivity((GuessInterest)v.getTag());
		}
	}
	
	/**
	 * Copies the suggested course's fields into a CourseRecommend, returns it to the caller as the
	 * courseRecommend extra with RESULT_OK and closes the screen; a null tag does nothing.
	 */
	private void courseRecommend(GuessInterest gi) {
		if (gi != null) {
			CourseRecommend cr = new CourseRecommend();
			cr.setId(gi.getId());
			cr.setName(gi.getName());
			cr.setUserName(gi.getUserName());
			cr.setUser(gi.getUser());
			cr.setStatus(gi.getStatus());
			cr.setImgs(gi.getImgs());
			cr.setCourseType(gi.getCourseType());
			cr.setLinkId(gi.getLinkId());
			cr.setTotalPrice(gi.getTotalPrice());
			Intent intent = new Intent();
			intent.putExtra("courseRecommend", cr);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}

	/**
	 * Opens the course detail screen by class name with the course id as the int extra id; any
	 * exception from converting the id or starting the activity is caught and printed, so the user
	 * stays on this screen.
	 */
	private void startCourseDetailActivity(StudyCourse sc) {
		try {
			Intent intent = new Intent();
			intent.setClassName(this, "com.dy.rcp.activity.NewlyCourseDetailActivity");
			Bundle bundle = new Bundle();
			bundle.putInt("id", Integer.valueOf(sc.getCid()));
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the StudyCourse overload but takes the id from a suggested course, used when its
	 * image is tapped.
	 */
	private void startCourseDetailActivity(GuessInterest gi) {
		try {
			Intent intent = new Intent();
			intent.setClassName(this, "com.dy.rcp.activity.NewlyCourseDetailActivity");
			Bundle bundle = new Bundle();
			bundle.putInt("id", Integer.valueOf(gi.getId()));
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void finishAty() {
		finish();
	}

	/**
	 * Rebuilds every section from mHelpData, clearing all five containers first so a redraw after
	 * a cached render does not duplicate rows. Each section has its own try, so a null list or
	 * field stops only that section, keeping any rows already added there, while the others still
	 * fill. Sections left with no child get a placeholder row.
	 */
	public void setHelpData() {
		try {
			mDetailInfoLayout.removeAllViews();
			mSearchRecordLayout.removeAllViews();
			mBrowseRecordLayout.removeAllViews();
			mGuessInterestLayout.removeAllViews();
			mParticipationCourseLayout.removeAllViews();
			try {
				UserInfo userInfo = mHelpData.getuInfo();
				// The portrait comes from the intent extra, not from the response.
				mUserPortrait.setUrl(mUserPortraitUrl);
				mUsername.setText(userInfo.getUsr());
				// The gender icon goes after the name; any sex value other than 女, null included,
				// shows the male icon.
				mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, "女".equals(userInfo.getUserSex()) ? R.drawable.ic_gender_woman : R.drawable.ic_gender_man, 0);
				mUserAge.setText(String.format(getResources().getString(R.string.guide_study_info_age_txt),userInfo.getUserAge()));
				mUserArea.setText(String.format(getResources().getString(R.string.guide_study_info_area_txt), userInfo.getUserAddr()));
				// Attributes with an empty name are skipped; if none remain, the placeholder is
				// added below.
				for (UserInfoAttr uia : userInfo.getAttrs()) {
					if (!TextUtils.isEmpty(uia.getA_name())) {
						mDetailInfoLayout.addView(getDetailInfoLayout(uia));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				for (SearchRecord sr : mHelpData.getuSearchLog().getList()) {
					mSearchRecordLayout.addView(getSearchRecordLayout(sr));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				for (BrowseRecord br : mHelpData.getuBsLog().getList()) {
					mBrowseRecordLayout.addView(getBrowseRecord(br));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				for (GuessInterest gi : mHelpData.getuGuss()) {
					mGuessInterestLayout.addView(getGuessInterestLayout(gi));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Courses are laid out two per row: an even index is held in tempSC1 and an odd
				// index closes the row with its predecessor. With three courses, i=0 holds c0, i=1
				// adds (c0, c1), i=2 holds c2 and, being last, adds (c2, null) and stops; with
				// two, only (c0, c1) is added.
				StudyCourse tempSC1 = null;
				List<StudyCourse> sCList = mHelpData.getuCourse();
				for (int i=0;i<sCList.size();i++) {
					if (i%2==0) {
						tempSC1 = sCList.get(i);
						if (i==sCList.size()-1) {
							mParticipationCourseLayout.addView(getParticipationCourseLayout(tempSC1,null));
							break;
						}
					} else if (i%2==1) {
						StudyCourse tempSC2 = sCList.get(i);
						mParticipationCourseLayout.addView(getParticipationCourseLayout(tempSC1,tempSC2));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Placeholders go only into sections that ended with no rows, including those whose
			// try failed before adding any.
			if (mDetailInfoLayout.getChildCount()==0) {
				mDetailInfoLayout.addView(getNullInfoLayout(null));
			}
			if (mSearchRecordLayout.getChildCount()==0) {
				mSearchRecordLayout.addView(getNullInfoLayout(null));
			}
			if (mBrowseRecordLayout.getChildCount()==0) {
				mBrowseRecordLayout.addView(getNullInfoLayout(null));
			}
			if (mGuessInterestLayout.getChildCount()==0) {
				mGuessInterestLayout.addView(getNullInfoLayout(null));
			}
			if (mParticipationCourseLayout.getChildCount()==0) {
				mParticipationCourseLayout.addView(getNullInfoLayout(null));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the empty-section row; a non-empty info replaces its text, otherwise the layout's
	 * own text stays.
	 */
	private View getNullInfoLayout(String info) {
		View nullInfo = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_null_info_item, null);
		TextView content = (TextView) nullInfo.findViewById(R.id.help_study_student_null_info_item_content);
		if (!TextUtils.isEmpty(info)) {
			content.setText(info);
		}
		return nullInfo;
	}

	/**
	 * Builds one label-value row for a user attribute, the name followed by a colon separator.
	 */
	private View getDetailInfoLayout(UserInfoAttr uia) {
		View detailInfo = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_detail_info_item, null);
		TextView title = (TextView) detailInfo.findViewById(R.id.help_study_student_detail_info_item_title);
		TextView content = (TextView) detailInfo.findViewById(R.id.help_study_student_detail_info_item_content);
		title.setText(uia.getA_name() + " : ");
		content.setText(uia.getS_val());
		return detailInfo;
	}
	
	private View getSearchRecordLayout(SearchRecord sr) {
		View searchRecord = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_search_record_item, null);
		TextView time = (TextView) searchRecord.findViewById(R.id.help_study_student_search_record_item_time);
		TextView count = (TextView) searchRecord.findViewById(R.id.help_study_student_search_record_item_count);
		TextView keywords = (TextView) searchRecord.findViewById(R.id.help_study_student_search_record_item_keywords);
		keywords.setText(sr.getData().getSearchKey());
		count.setText(sr.getCnt());
		time.setText(sr.getFormatTime());
		return searchRecord;
	}
	
	private View getBrowseRecord(BrowseRecord br) {
		View browseRecord = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_browse_record_item, null);
		TextView title = (TextView) browseRecord.findViewById(R.id.help_study_student_browse_record_item_title);
		TextView classify = (TextView) browseRecord.findViewById(R.id.help_study_student_browse_record_item_classify);
		TextView price = (TextView) browseRecord.findViewById(R.id.help_study_student_browse_record_item_price);
		TextView time = (TextView) browseRecord.findViewById(R.id.help_study_student_browse_record_item_time);
		title.setText(br.getData().getCourseName());
		classify.setText(br.getData().getFormatTags());
		price.setText(br.getData().getFormatPrice());
		time.setText(br.getFormatTime());
		return browseRecord;
	}
	
	/**
	 * Builds a suggested-course card; the info button and the image are both tagged with the bean
	 * so onClick can recover it, the button returning it as a recommendation and the image opening
	 * its detail page.
	 */
	private View getGuessInterestLayout(GuessInterest gi) {
		View guessInterest = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_guess_interest_item, null);
		org.cny.awf.view.ImageView imageview = (org.cny.awf.view.ImageView) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_course_iv);
		TextView courseName = (TextView) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_course_name);
		TextView coursePrice = (TextView) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_course_price);
		TextView teacherName = (TextView) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_teacher_name);
		TextView studyAmount = (TextView) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_study_amount);
		LinearLayout introduceBtn = (LinearLayout) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_course_introduce_btn);
		introduceBtn.setOnClickListener(this);
		introduceBtn.setTag(gi);
		imageview.setUrl(gi.getFirstImageUrl());
		imageview.setOnClickListener(this);
		imageview.setTag(gi);
		SwipeLayout swipeLayout = (SwipeLayout) findViewById(R.id.help_study_teacher_guess_interest_item_swipelayout);
		courseName.setText(gi.getName());
		coursePrice.setText(gi.getTotalPriceFormat());
		teacherName.setText(gi.getUserName());
		// Concatenation turns the join count into text before it is set.
		studyAmount.setText(""+gi.getJoinCnt());
		return guessInterest;
	}
	
	/**
	 * Builds one row of two course tiles; a null slot is made INVISIBLE rather than GONE, so it
	 * still takes its space and a lone course keeps its left-hand width. Only filled slots get a
	 * tag and a click listener.
	 */
	private View getParticipationCourseLayout(StudyCourse tempSC1,	StudyCourse tempSC2) {
		View participationCourse = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_participation_course_item, null);
		LinearLayout courseLayout1 = (LinearLayout) participationCourse.findViewById(R.id.help_study_student_participation_course_layout_1);
		org.cny.awf.view.ImageView imageView1 = (org.cny.awf.view.ImageView) participationCourse.findViewById(R.id.help_study_student_participation_course_iv_1);
		TextView courseName1 = (TextView) participationCourse.findViewById(R.id.help_study_student_participation_course_name_1);
		LinearLayout courseLayout2 = (LinearLayout) participationCourse.findViewById(R.id.help_study_student_participation_course_layout_2);
		org.cny.awf.view.ImageView imageView2 = (org.cny.awf.view.ImageView) participationCourse.findViewById(R.id.help_study_student_participation_course_iv_2);
		TextView courseName2 = (TextView) participationCourse.findViewById(R.id.help_study_student_participation_course_name_2);
		if (tempSC1 == null) {
			courseLayout1.setVisibility(View.INVISIBLE);
		} else {
			imageView1.setUrl(tempSC1.getFirstImageUrl());
			courseName1.setText(tempSC1.getName());
			courseLayout1.setTag(tempSC1);
			courseLayout1.setOnClickListener(this);
		}
		if (tempSC2 == null) {
			courseLayout2.setVisibility(View.INVISIBLE);
		} else {
			imageView2.setUrl(tempSC2.getFirstImageUrl());
			courseName2.setText(tempSC2.getName());
			courseLayout2.setTag(tempSC2);
			courseLayout2.setOnClickListener(this);
		}
		return participationCourse;
	}
	
	private void createProgressDialog(String str) {
		// Each load replaces the dialog reference, so hideProgressDialog reaches only the latest
		// one.
		loadingDialog = new LoadingDialog(this, str, true);
	}
	
	private void hideProgressDialog() {
		// Does nothing when no dialog was created or it is not showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
}
