/*
 * Shows one user's study profile, one course at a time, for the user id and course list passed in
 * the launching Intent. initData reads the extras and calls doGuideData for the first course.
 * doGuideData either redraws from mGuideDatas or calls loadGuideData, whose GET callbacks go
 * through handleData into the handler. For a success message that still matches the selected
 * course, the handler calls setGuideData to fill every section. Picking a course from the
 * drop-down sets mCourseListNowIndex and isSelectCourseList, then collapses the list. When the
 * slide animation ends, the listener loads or redraws that course, so the index, the flag and the
 * per-course cache array are shared state across these paths.
 */
package com.dy.imsa.msl;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.adapter.GuideStudyCourseListAdapter;
import com.dy.imsa.bean.StudyInfo;
import com.dy.imsa.bean.StudyInfo.CourseComments.CourseComment;
import com.dy.imsa.bean.StudyInfo.Evaluation;
import com.dy.imsa.bean.StudyInfo.StudyCourse;
import com.dy.imsa.bean.StudyInfo.StudyProgress;
import com.dy.imsa.bean.StudyInfo.StudyProgressChartItem;
import com.dy.imsa.bean.StudyInfo.StudyTrends.StudyTrend;
import com.dy.imsa.bean.StudyInfo.UserEvaluation;
import com.dy.imsa.bean.StudyInfo.UserInfo;
import com.dy.imsa.bean.StudyInfo.UserInfo.UserInfoAttr;
import com.dy.imsa.bean.StudyInfoByGuide;
import com.dy.imsa.bean.UserRelationship;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.HTMLRegex;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.FlowLayout;
import com.dy.imsa.view.SmoothLineChartEquallySpaced;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;
import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback.HCacheCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity with a collapsible course drop-down, a header with the user's details, progress and
 * chart panels, activity and comment feeds, labels, and a grid of courses; it also handles every
 * click registered in this class.
 */
public class MslChatGuideStudyInfoAty extends BaseAty implements OnClickListener {

	/**
	 * These keys are the Intent extras the activity is launched with; GUIDE_EVALUATION_LABEL is
	 * also used both to pass the current labels to AddNewEvaluationAty and to read the new label
	 * back from its result.
	 */
	public static final String GUIDE_UID = "guide_uid";
	public static final String GUIDE_COURSE = "guide_course";
	public static final String GUIDE_PORTRAIT = "guide_portrait";
	public static final String GUIDE_EVALUATION_LABEL = "guide_evaluation_label";
	private static final Logger L = LoggerFactory.getLogger(MslChatGuideStudyInfoAty.class);

	// handler flag
	protected static final int MSG_LOAD_FAIL = 0;
	/**
	 * Values for msg.what sent by handleData and onError; for MSG_LOAD_SUCCESS, arg1 holds the
	 * course index the data was stored under.
	 */
	protected static final int MSG_LOAD_SUCCESS = 1;
	protected static final int MSG_LOAD_CONTENT_EMPTY = 2;
	protected static final int MSG_LOAD_NO_INTERNET = 3;
	protected static final int MSG_LOAD_FAIL_BY_SERVER = 4;

	private LoadingDialog loadingDialog;
	private ListView mCourseListView;
	private GuideStudyCourseListAdapter mCourseListAdapter;
	/**
	 * Index of the shown course, used at once in mRels and mGuideDatas; the list adapter reads it
	 * through GuideStudyCourseListCallBack to mark the selected row.
	 */
	private int mCourseListNowIndex = 0;
	/**
	 * Set by a list click that picks a different course and cleared at the end of the collapse
	 * animation, which then loads that course.
	 */
	private boolean isSelectCourseList = false;
	private TextView mCourseName;
	/**
	 * Overlay shown behind the open course list; clicking it collapses the list the same way a
	 * title click does.
	 */
	private View mShadow;
	private ImageView mBack, mBook;
	private ImageView mDetailInfoArrow;
	private RelativeLayout mDetailInfoTab;
	private LinearLayout mDetailInfoLayout, mCourseCommentLayout, mParticipationCourseLayout;
	private LinearLayout mStudyLivenessLayout;

	private TextView mUserAge, mUserArea;
	private TextView mUsername;
	/**
	 * mRels and mGuideDatas are parallel by index; a null slot in mGuideDatas means that course
	 * has not loaded yet.
	 */
	private ArrayList<UserRelationship> mRels;
	private StudyInfoByGuide[] mGuideDatas;
	private String mUid;
	private View mNoInternet;
	private org.cny.awf.view.ImageView mUserPortrait;
	/**
	 * Portrait URL from the Intent, used for the header image and for the avatar in every
	 * activity-feed item.
	 */
	private String mUserPortraitUrl;
	private ScrollView mScrollView;
	private SmoothLineChartEquallySpaced mChartView;
	private FlowLayout mStudyImpressionLayout;

	/**
	 * The trailing "add label" chip, rebuilt and appended each time updateImpressionLayout runs.
	 */
	View mAddImpressionView;
	/**
	 * Duration in milliseconds of both the show and hide slides of the course list.
	 */
	private final long DEFAULT_ALBUM_ANIMATION_DURATION = 200;
	/**
	 * Cap on labels drawn; with 12 labels the flow layout holds the first 8 plus the add chip, 9
	 * children.
	 */
	protected static final int MAX_HOT_LABEL = 8;

	/**
	 * Request code for AddNewEvaluationAty; onActivityResult only acts on this code with
	 * RESULT_OK.
	 */
	protected static final int REQUEST_EVALUATION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msl_chat_student_info_by_guide_study_teacher);
		initViews();
		initData();
		initEvents();
	}

	private void initViews() {
		mCourseListView = (ListView) findViewById(R.id.guide_study_course_listview);
		mCourseName = (TextView) findViewById(R.id.guide_study_course_name);
		mShadow = findViewById(R.id.guide_study_shadow_layout);
		mBack = (ImageView) findViewById(R.id.guide_study_course_back);
		mBook = (ImageView) findViewById(R.id.guide_study_course_book);
		mUserPortrait = (org.cny.awf.view.ImageView) findViewById(R.id.guide_study_info_portrait);
		mUsername = (TextView) findViewById(R.id.guide_study_info_name);
		mUserAge = (TextView) findViewById(R.id.guide_study_info_age);
		mUserArea = (TextView) findViewById(R.id.guide_study_info_area);
		mNoInternet = findViewById(R.id.guide_study_no_internet);
		mScrollView = (ScrollView) findViewById(R.id.guide_study_course_scrollview);
		mChartView = (SmoothLineChartEquallySpaced) findViewById(R.id.guide_study_info_smoothChartES);
		// The section containers are looked up separately so that setGuideData can clear and
		// refill them for each course.
		initLayoutGroup();
	}

	// Init all the layout group.
	private void initLayoutGroup() {
		mDetailInfoTab = (RelativeLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info);
		mDetailInfoLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info_layout);
		mDetailInfoArrow = (ImageView) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info_tab_arrow);
		mStudyLivenessLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_liveness_layout);
		mCourseCommentLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_course_comment_layout);
		mStudyImpressionLayout = (FlowLayout) findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_layout);
		mParticipationCourseLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_participation_course_layout);

		TextView tv = (TextView) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_participation_course_tv);
		// Fixed heading text set in code, not from the layout.
		tv.setText("TA仍在学习的课程");
	}

	private void initEvents() {
		mCourseName.setOnClickListener(this);
		mShadow.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mBook.setOnClickListener(this);
		mDetailInfoTab.setOnClickListener(this);
		mNoInternet.setOnClickListener(this);
		// List rows use a separate item listener, while all other clickable views share onClick.
		mCourseListView.setOnItemClickListener(mListViewItemClick);
	}

	private void initData() {
		// Both the user id and the course list are required and the screen finishes without
		// either; the portrait URL may be null.
		mUid = getIntent().getStringExtra(GUIDE_UID);
		// Unchecked cast of the serializable extra; a different list type would fail only when
		// elements are read.
		mRels = (ArrayList<UserRelationship>) getIntent().getSerializableExtra(GUIDE_COURSE);
		mUserPortraitUrl = getIntent().getStringExtra(GUIDE_PORTRAIT);
		if (mUid == null || mRels == null) {
			finish();
			return;
		}
		// One cache slot per course in the same order as mRels; the first course is shown and
		// loaded at once.
		mGuideDatas = new StudyInfoByGuide[mRels.size()];
		mCourseListNowIndex = 0;
		mCourseName.setText(mRels.get(mCourseListNowIndex).getCname());
		// The callback object lets the adapter ask which row is currently selected.
		mCourseListAdapter = new GuideStudyCourseListAdapter(getBaseContext(), mRels, new GuideStudyCourseListCallBack());
		mCourseListView.setAdapter(mCourseListAdapter);
		doGuideData(mCourseListNowIndex);
	}

	/**
	 * Returns immediately for an already-loaded course by drawing from the cache, without a
	 * request or loading dialog.
	 */
	private void doGuideData(int index) {
		StudyInfoByGuide guideData = mGuideDatas[index];
		if (guideData == null) {
			loadGuideData(index);
		} else {
			setGuideData(guideData);
		}

	}

	/**
	 * Shows the loading dialog and hides both the content and the retry view until a handler
	 * message decides which to show. The request sends the course id, the target user id and the
	 * token. Results are stored under guidDataIndex.
	 */
	private void loadGuideData(final int guidDataIndex) {
		createProgressDialog(" 加载中，请稍候... ");
		mScrollView.setVisibility(View.GONE);
		mNoInternet.setVisibility(View.GONE);
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		args.add(new BasicNameValuePair("cid", mRels.get(mCourseListNowIndex).getCid()));
		args.add(new BasicNameValuePair("tar", mUid));
		args.add(new BasicNameValuePair("token", AppUserData.getToken()));
		L.debug("dev : guideStudy url : {}", UrlConfig.getGuideStudyUrl() + "?cid=" + mRels.get(mCourseListNowIndex).getCid()
				+ "&tar=" + mUid);
		H.doGet(UrlConfig.getGuideStudyUrl(), args, new HCacheCallback() {

			@Override
			public void onError(CBase c, String cache, Throwable err) throws Exception {
				if (!isFinishing()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (!isDestroyed()) {
							hideProgressDialog();
						}
					} else {
						hideProgressDialog();
					}
				}
				Message msg = Message.obtain();
				msg.what = MSG_LOAD_NO_INTERNET;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(CBase c, HResp res, String data) throws Exception {
				// A null body posts no message at all.
				if (data != null) {
					handleData(guidDataIndex, data, false);
				}
			}

			@Override
			public void onCache(CBase c, HResp res, String cache) throws Exception {
				// Cached bodies go through the same parsing, flagged so the handler keeps the
				// dialog open and suppresses the server toast.
				handleData(guidDataIndex, cache, true);
			}

		});
	}

	/**
	 * Parses the body as a JSON object whose "code" must be 0 for success; the "data" member is
	 * mapped by Gson and stored in the course's slot. A nonzero code posts MSG_LOAD_FAIL. Any
	 * exception, such as malformed JSON, a missing key or a Gson mapping error, posts
	 * MSG_LOAD_FAIL_BY_SERVER. For example, {"code":0,"data":{...}} for index 2 fills
	 * mGuideDatas[2] and posts success with arg1 = 2.
	 */
	private void handleData(int guidDataIndex, String data, boolean isFromCache) {
		Message msg = Message.obtain();
		// The boxed cache flag travels in obj for every outcome, so the handler can tell cached
		// from live results.
		msg.obj = isFromCache;
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.getInt("code") == 0) {
				Gson gson = new Gson();
				mGuideDatas[guidDataIndex] = gson.fromJson(obj.getString("data"), StudyInfoByGuide.class);
				L.debug("dev : guideStudy json : {}", mGuideDatas[guidDataIndex].toString());
				msg.what = MSG_LOAD_SUCCESS;
				msg.arg1 = guidDataIndex;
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.guide_study_course_name) {
			onClickCourseList();
		} else if (id == R.id.guide_study_shadow_layout) {
			mCourseName.performClick();
		} else if (id == R.id.guide_study_course_back) {
			finishAty();
		} else if (id == R.id.msl_chat_student_info_by_help_study_teacher_detail_info) {
			// Toggles the detail block, with the arrow pointing up while it is open.
			if (mDetailInfoLayout.getVisibility() == View.GONE) {
				mDetailInfoArrow.setImageResource(R.drawable.ic_arrow_up_btn);
				mDetailInfoLayout.setVisibility(View.VISIBLE);
			} else {
				mDetailInfoArrow.setImageResource(R.drawable.ic_arrow_down_btn);
				mDetailInfoLayout.setVisibility(View.GONE);
			}
		} else if (id == R.id.help_study_student_participation_course_layout_1
				|| id == R.id.help_study_student_participation_course_layout_2) {
			StudyCourse sc = (StudyCourse) v.getTag();
			startCourseDetailActivity(sc);
		} else if (id == R.id.guide_study_no_internet) {
			loadGuideData(mCourseListNowIndex);
		} else if (id == R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content) {
			startAddEvaluation();
		} else if (id == R.id.guide_study_course_book) {
			// Opens the detail screen for the shown course; its cid string is parsed as an int.
			startCourseDetailActivity(Integer.valueOf(mRels.get(mCourseListNowIndex).getCid()));
		}
	}

	/**
	 * Starts the course detail screen by class name with the course id as the int extra "id"; a
	 * non-numeric cid or a missing activity is caught and only printed.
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
	 * Same launch as above, but with an id that is already numeric.
	 */
	private void startCourseDetailActivity(int id) {
		try {
			Intent intent = new Intent();
			intent.setClassName(this, "com.dy.rcp.activity.NewlyCourseDetailActivity");
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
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
	 * Passes the current course's label list, when loaded, so the next screen can see existing
	 * labels; the chosen label comes back in onActivityResult.
	 */
	private void startAddEvaluation() {
		Intent intent = new Intent(this, AddNewEvaluationAty.class);
		intent.putExtra(GUIDE_UID, mUid);
		if (mGuideDatas[mCourseListNowIndex] != null && mGuideDatas[mCourseListNowIndex].getuStyle() != null) {
			intent.putExtra(GUIDE_EVALUATION_LABEL, mGuideDatas[mCourseListNowIndex].getuStyle().getList());
		}
		startActivityForResult(intent, REQUEST_EVALUATION);
	}

	/**
	 * Toggles the course list and swaps the title's arrow. Both animations share
	 * mClickCourseListAnimationListener, which re-enables the title and performs any pending
	 * course load when the slide ends.
	 */
	private void onClickCourseList() {
		if (mCourseListView.getVisibility() == View.VISIBLE) {
			mCourseName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_white_btn, 0);
			mCourseListView.setAnimation(getHideCourseListAnimation());
			mCourseListView.setVisibility(View.GONE);
			mShadow.setVisibility(View.GONE);
		} else {
			mCourseName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_white_btn, 0);
			mCourseListView.setAnimation(getShowCourseListAnimation());
			mCourseListView.setVisibility(View.VISIBLE);
			mShadow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the containers, then fills each section inside its own try, so an error in one
	 * section leaves the others drawn. Afterwards, the detail, comment and participation sections
	 * get a placeholder view when they end up empty. The activity feed and labels get no
	 * placeholder.
	 */
	private void setGuideData(StudyInfoByGuide guideData) {
		try {
			mDetailInfoLayout.removeAllViews();
			mCourseCommentLayout.removeAllViews();
			mParticipationCourseLayout.removeAllViews();

			// set user info
			try {
				UserInfo userInfo = guideData.getuInfo();
				mUserPortrait.setUrl(mUserPortraitUrl);
				mUsername.setText(userInfo.getUsr());
				mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						"女".equals(userInfo.getUserSex()) ? R.drawable.ic_gender_woman : R.drawable.ic_gender_man, 0);
				mUserAge.setText(String.format(getResources().getString(R.string.guide_study_info_age_txt), userInfo.getUserAge()));
				mUserArea.setText(String.format(getResources().getString(R.string.guide_study_info_area_txt), userInfo.getUserAddr()));

				mDetailInfoLayout.removeAllViews();
				// Attributes with an empty or null name are skipped, so none of them may leave the
				// detail block empty and trigger the placeholder.
				for (UserInfoAttr uia : userInfo.getAttrs()) {
					if (!TextUtils.isEmpty(uia.getA_name())) {
						mDetailInfoLayout.addView(getDetailInfoLayout(uia));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// set courses studied time
			try {
				setStudyProgress(guideData.getuProgress());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// set 7 days study time chart view
			try {
				setStudyProgressChartView(guideData.getLast7ChartItems());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// set study liveness
			try {
				setLivenessLayout(guideData.getUserDynamic(), guideData.getCourseDynamic());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// set student study asking,discusses,notes
			try {
				mStudyLivenessLayout.removeAllViews();
				// Because the try wraps the whole loop, one failing item stops the remaining items
				// from being added.
				for (StudyTrend st : guideData.getTrends().getList()) {
					mStudyLivenessLayout.addView(getStudyTrendLayout(st));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// set student study course comments
			try {
				mCourseCommentLayout.removeAllViews();
				for (CourseComment cc : guideData.getcComment().getList()) {
					mCourseCommentLayout.addView(getCourseCommentLayout(cc));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// set student's study evaluations
			try {
				updateImpressionLayout(guideData.getuStyle());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// set student's participation courses
			try {
				mParticipationCourseLayout.removeAllViews();
				StudyCourse tempSC1 = null, tempSC2 = null;
				// Lays out the course list two per row. For three courses: i=0 holds c0, i=1 adds
				// row (c0,c1), and i=2 holds c2, which is last, so row (c2,null) is added. For
				// four courses, the rows are (c0,c1) and (c2,c3).
				List<StudyInfo.StudyCourse> sCList = guideData.getTaskCourse(mRels.get(mCourseListNowIndex).getCid());
				for (int i = 0; i < sCList.size(); i++) {
					if (i % 2 == 0) {
						tempSC1 = sCList.get(i);
						if (i == sCList.size() - 1) {
							mParticipationCourseLayout.addView(getParticipationCourseLayout(tempSC1, null));
							break;
						}
					} else if (i % 2 == 1) {
						tempSC2 = sCList.get(i);
						mParticipationCourseLayout.addView(getParticipationCourseLayout(tempSC1, tempSC2));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Placeholders are added only after all sections are filled, so they appear just where
			// nothing was added.
			if (mDetailInfoLayout.getChildCount() == 0) {
				mDetailInfoLayout.addView(getNullInfoLayout(null));
			}

			if (mCourseCommentLayout.getChildCount() == 0) {
				mCourseCommentLayout.addView(getNullInfoLayout(null));
			}

			if (mParticipationCourseLayout.getChildCount() == 0) {
				mParticipationCourseLayout.addView(getNullInfoLayout(null));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the labels and adds up to MAX_HOT_LABEL of them. The add chip is appended even when
	 * ue or its list is null, because that exception is caught before the append.
	 */
	private void updateImpressionLayout(UserEvaluation ue) {
		mStudyImpressionLayout.removeAllViews();
		try {
			for (int i = 0; i < ue.getList().size(); i++) {
				if (i < MAX_HOT_LABEL) {
					mStudyImpressionLayout.addView(getImpressionLayout(ue.getList().get(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAddImpressionView = getAddImpressionLayout();
		mStudyImpressionLayout.addView(mAddImpressionView);
	}

	/**
	 * A null or empty info keeps the text defined in the layout; each caller here passes null.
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
	 * Builds one "name : value" row for the detail block.
	 */
	private View getDetailInfoLayout(UserInfoAttr uia) {

		View detailInfo = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_detail_info_item, null);
		TextView title = (TextView) detailInfo.findViewById(R.id.help_study_student_detail_info_item_title);
		TextView content = (TextView) detailInfo.findViewById(R.id.help_study_student_detail_info_item_content);
		title.setText(uia.getA_name() + " : ");
		content.setText(uia.getS_val());
		return detailInfo;
	}

	// set study process of the student.
	private void setStudyProgress(StudyProgress sp) {

		TextView finishedSection = (TextView) findViewById(R.id.guide_study_student_finished_section);
		TextView studyCostTime = (TextView) findViewById(R.id.guide_study_student_study_cost_time);

		finishedSection.setText(sp.getFinishSectionCount() + "/" + sp.getTotalSectionCount());
		studyCostTime.setText(String.format(getString(R.string.guide_study_info_study_cost_time_txt),
				sp.getCostStudyTime() == null ? "未知" : sp.getCostStudyTime()));

	}

	/**
	 * Plots up to seven daily values. All seven day labels start hidden and one is shown per item,
	 * so 3 items show labels 1 to 3 while values 4 to 7 stay 0. Items past the seventh are
	 * ignored.
	 */
	public void setStudyProgressChartView(List<StudyProgressChartItem> chartItems) {
		L.debug("dev : charItems : {}", chartItems);
		TextView day1;
		TextView day2;
		TextView day3;
		TextView day4;
		TextView day5;
		TextView day6;
		TextView day7;
		day1 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_1);
		day2 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_2);
		day3 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_3);
		day4 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_4);
		day5 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_5);
		day6 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_6);
		day7 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_7);
		day1.setVisibility(View.GONE);
		day2.setVisibility(View.GONE);
		day3.setVisibility(View.GONE);
		day4.setVisibility(View.GONE);
		day5.setVisibility(View.GONE);
		day6.setVisibility(View.GONE);
		day7.setVisibility(View.GONE);
		float value1 = 0.0f, value2 = 0.0f, value3 = 0.0f, value4 = 0.0f, value5 = 0.0f, value6 = 0.0f, value7 = 0.0f;
		// type stays -1 for a null or empty list; it is still passed to getTotalTimeValueByType
		// for the maximum of the y axis.
		int type = -1;
		if (chartItems != null && chartItems.size() > 0) {
			// getMaxTimeType chooses one unit from all items, and that unit is used for the four
			// axis labels and for every plotted value.
			type = StudyInfo.getMaxTimeType(chartItems);
			TextView time1 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_vertical_line_tv_1);
			TextView time2 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_vertical_line_tv_2);
			TextView time3 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_vertical_line_tv_3);
			TextView time4 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_vertical_line_tv_4);
			time1.setText(StudyInfo.getFormatTime(1, type));
			time2.setText(StudyInfo.getFormatTime(2, type));
			time3.setText(StudyInfo.getFormatTime(3, type));
			time4.setText(StudyInfo.getFormatTime(4, type));
			for (int i = 0; i < chartItems.size() && i < 7; i++) {
				switch (i) {
				case 0:
					day1.setText(chartItems.get(i).getFormatTime());
					day1.setVisibility(View.VISIBLE);
					value1 = chartItems.get(i).getFormatStudyTime(type);
					break;
				case 1:
					day2.setText(chartItems.get(i).getFormatTime());
					day2.setVisibility(View.VISIBLE);
					value2 = chartItems.get(i).getFormatStudyTime(type);
					break;
				case 2:
					day3.setText(chartItems.get(i).getFormatTime());
					day3.setVisibility(View.VISIBLE);
					value3 = chartItems.get(i).getFormatStudyTime(type);
					break;
				case 3:
					day4.setText(chartItems.get(i).getFormatTime());
					day4.setVisibility(View.VISIBLE);
					value4 = chartItems.get(i).getFormatStudyTime(type);
					break;
				case 4:
					day5.setText(chartItems.get(i).getFormatTime());
					day5.setVisibility(View.VISIBLE);
					value5 = chartItems.get(i).getFormatStudyTime(type);
					break;
				case 5:
					day6.setText(chartItems.get(i).getFormatTime());
					day6.setVisibility(View.VISIBLE);
					value6 = chartItems.get(i).getFormatStudyTime(type);
					break;
				case 6:
					day7.setText(chartItems.get(i).getFormatTime());
					day7.setVisibility(View.VISIBLE);
					value7 = chartItems.get(i).getFormatStudyTime(type);
					break;
				}
			}
		}
		// The chart always receives exactly seven values, with zeros where there was no item.
		mChartView.setData(new float[] { value1, value2, value3, value4, value5, value6, value7 });
		mChartView.setMaxY(StudyInfo.getTotalTimeValueByType(type));
	}

	// set study liveness
	private void setLivenessLayout(int myselfProgress, int courseProgress) {
		View myselfLivenessProgress = findViewById(R.id.guide_study_student_myself_liveness_progress);
		View courseLivenessProgress = findViewById(R.id.guide_study_student_course_liveness_progress);

		TextView myselfLivenessValue = (TextView) findViewById(R.id.guide_study_student_myself_liveness_value);
		TextView courseLivenessValue = (TextView) findViewById(R.id.guide_study_student_course_liveness_value);

		myselfLivenessValue.setText("" + myselfProgress);
		courseLivenessValue.setText("" + courseProgress);

		LinearLayout.LayoutParams myselfProgressLP = (LinearLayout.LayoutParams) myselfLivenessProgress.getLayoutParams();
		myselfProgressLP.weight = myselfProgress == 0 ? 5 : myselfProgress;
		myselfLivenessProgress.setLayoutParams(myselfProgressLP);

		LinearLayout.LayoutParams courseProgressLP = (LinearLayout.LayoutParams) courseLivenessProgress.getLayoutParams();
		courseProgressLP.weight = courseProgress == 0 ? 5 : courseProgress;
		courseLivenessProgress.setLayoutParams(courseProgressLP);

	}

	/**
	 * Builds one activity-feed item with the portrait from the Intent, the author name, the date
	 * and the message with HTML tags removed by HTMLRegex.delHTMLTag.
	 */
	private View getStudyTrendLayout(StudyTrend st) {
		View livenessItem = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_guide_study_teacher_liveness_item, null);
		org.cny.awf.view.ImageView portrait = (org.cny.awf.view.ImageView) livenessItem.findViewById(R.id.guide_study_student_liveness_item_iv);
		TextView username = (TextView) livenessItem.findViewById(R.id.guide_study_student_liveness_item_author);
		TextView date = (TextView) livenessItem.findViewById(R.id.guide_study_student_liveness_item_date);
		TextView content = (TextView) livenessItem.findViewById(R.id.guide_study_student_liveness_item_content);
		portrait.setUrl(mUserPortraitUrl);
		username.setText(st.getuName());
		content.setText(HTMLRegex.delHTMLTag(st.getExt().getMSG()));
		date.setText(st.getFormatTime());
		// Type picks the icon: DISCUSS, QUESTION and NOTE have their own icons, and any other
		// type, including null, gets the discuss icon.
		if ("DISCUSS".equals(st.getType())) {
			content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_discuss, 0, 0, 0);
		} else if ("QUESTION".equals(st.getType())) {
			content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_question, 0, 0, 0);
		} else if ("NOTE".equals(st.getType())) {
			content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_note, 0, 0, 0);
		} else {
			content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_discuss, 0, 0, 0);
		}
		return livenessItem;
	}

	/**
	 * Builds one course comment item; the course name shown is the currently selected course
	 * rather than a field of the comment.
	 */
	private View getCourseCommentLayout(CourseComment cc) {
		View courseCommentItem = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_guide_study_teacher_course_comment_item, null);
		TextView content = (TextView) courseCommentItem.findViewById(R.id.guide_study_student_course_comment_item_content);
		TextView level = (TextView) courseCommentItem.findViewById(R.id.guide_study_student_course_comment_item_level);
		TextView dateInfo = (TextView) courseCommentItem.findViewById(R.id.guide_study_student_course_comment_item_date);
		TextView courseName = (TextView) courseCommentItem.findViewById(R.id.guide_study_student_course_comment_item_course_name);
		content.setText(cc.getMsg());
		courseName.setText(mRels.get(mCourseListNowIndex).getCname());
		dateInfo.setText(cc.getFormatTime());
		try {
			// The score string maps 1 to a bad rating in gray, 2 to a middle rating in orange, and
			// 3 or any other number to a good rating in red.
			switch (Integer.valueOf(cc.getAttrs().getSCROE())) {
			case 1:
				level.setText("差评");
				level.setTextColor(getResources().getColor(R.color.font_gray));
				level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_comment_bad, 0, 0, 0);
				break;
			case 2:
				level.setText("中评");
				level.setTextColor(getResources().getColor(R.color.font_orange));
				level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_comment_middle, 0, 0, 0);
				break;
			case 3:
				level.setText("好评");
				level.setTextColor(getResources().getColor(R.color.font_red));
				level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_comment_good, 0, 0, 0);
				break;
			default:
				level.setText("好评");
				level.setTextColor(getResources().getColor(R.color.font_red));
				level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_comment_good, 0, 0, 0);
			}
		} catch (Exception e) {
			// If the score is null or not a number, the item is shown as good, but the text colour
			// is left as the layout defines it.
			level.setText("好评");
			level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_comment_good, 0, 0, 0);
		}
		return courseCommentItem;
	}

	/**
	 * Builds one read-only label chip; no click listener is set.
	 */
	private View getImpressionLayout(Evaluation e) {
		View impressionItem = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_guide_study_teacher_impression_item,
				null);
		TextView content = (TextView) impressionItem
				.findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content);
		content.setText(e.getStyle());
		return impressionItem;
	}

	/**
	 * Uses the same item layout and id as a label, but only this chip gets a click listener, so
	 * the id in onClick reaches startAddEvaluation only from here.
	 */
	private View getAddImpressionLayout() {
		View impressionItem = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_guide_study_teacher_impression_item,
				null);
		TextView content = (TextView) impressionItem
				.findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content);
		content.setText("点击添加新评价");
		content.setTextColor(getResources().getColor(R.color.font_gray));
		content.setBackgroundResource(R.drawable.shape_round_solid_green_dotted);
		content.setOnClickListener(this);
		return impressionItem;
	}

	/**
	 * Builds one grid row with two tiles. A null course makes its tile INVISIBLE, which keeps its
	 * space in the row. Each shown tile is tagged with its course and routed to onClick.
	 */
	private View getParticipationCourseLayout(StudyCourse tempSC1, StudyCourse tempSC2) {
		View participationCourse = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_participation_course_item, null);
		LinearLayout layout1 = (LinearLayout) participationCourse.findViewById(R.id.help_study_student_participation_course_layout_1);
		org.cny.awf.view.ImageView imageView1 = (org.cny.awf.view.ImageView) participationCourse
				.findViewById(R.id.help_study_student_participation_course_iv_1);
		TextView courseName1 = (TextView) participationCourse.findViewById(R.id.help_study_student_participation_course_name_1);
		LinearLayout layout2 = (LinearLayout) participationCourse.findViewById(R.id.help_study_student_participation_course_layout_2);
		org.cny.awf.view.ImageView imageView2 = (org.cny.awf.view.ImageView) participationCourse
				.findViewById(R.id.help_study_student_participation_course_iv_2);
		TextView courseName2 = (TextView) participationCourse.findViewById(R.id.help_study_student_participation_course_name_2);

		if (tempSC1 == null) {
			layout1.setVisibility(View.INVISIBLE);
		} else {
			imageView1.setUrl(tempSC1.getFirstImageUrl());
			courseName1.setText(tempSC1.getName());
			layout1.setTag(tempSC1);
			layout1.setOnClickListener(this);
		}

		if (tempSC2 == null) {
			layout2.setVisibility(View.INVISIBLE);
		} else {
			imageView2.setUrl(tempSC2.getFirstImageUrl());
			courseName2.setText(tempSC2.getName());
			layout2.setTag(tempSC2);
			layout2.setOnClickListener(this);
		}
		return participationCourse;
	}

	/**
	 * Shared by both slides. The title is disabled while a slide runs so it cannot be toggled
	 * mid-animation. When the slide ends, the shadow is shown if the list is visible, and a
	 * pending course choice updates the title and calls doGuideData.
	 */
	private Animation.AnimationListener mClickCourseListAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mCourseName.setClickable(false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The load waits until the list has collapsed because the item click only sets the
			// flag and starts the collapse.
			if (mCourseListView.isShown()) {
				mShadow.setVisibility(View.VISIBLE);
			}
			mCourseName.setClickable(true);
			if (isSelectCourseList) {
				isSelectCourseList = false;

				mCourseName.setText(mRels.get(mCourseListNowIndex).getCname());
				doGuideData(mCourseListNowIndex);
			}
		}
	};

	/**
	 * Slides the list down from one own height above its place to its place.
	 */
	private Animation getShowCourseListAnimation() {
		Animation mShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAnimation.setDuration(DEFAULT_ALBUM_ANIMATION_DURATION);
		mShowAnimation.setAnimationListener(mClickCourseListAnimationListener);
		return mShowAnimation;
	}

	/**
	 * Slides the list up from its place to one own height above, ending out of view.
	 */
	private Animation getHideCourseListAnimation() {
		Animation mHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);
		mHideAnimation.setDuration(DEFAULT_ALBUM_ANIMATION_DURATION);
		mHideAnimation.setAnimationListener(mClickCourseListAnimationListener);
		return mHideAnimation;
	}

	/**
	 * Each call builds a new dialog and replaces the field, so hideProgressDialog only sees the
	 * latest one.
	 */
	private void createProgressDialog(String tips) {
		loadingDialog = new LoadingDialog(this, tips, true);
	}

	private void hideProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Applies load results to the views; it is a field, so it is created with the looper of the
	 * thread that constructs the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Cached results leave the dialog up so the live response can still dismiss it; only
			// non-cache messages dismiss it here.
			boolean isFromCache = NetworkUtil.getCacheValue(msg.obj);
			if (!isFromCache) {
				hideProgressDialog();
			}
			switch (msg.what) {

			case MSG_LOAD_NO_INTERNET:
				mScrollView.setVisibility(View.GONE);
				mNoInternet.setVisibility(View.VISIBLE);
				break;
			case MSG_LOAD_FAIL_BY_SERVER:
				if (!isFromCache) {
					Toast.makeText(MslChatGuideStudyInfoAty.this, "服务器正在维护中！", Toast.LENGTH_SHORT).show();
				}
				mNoInternet.setVisibility(View.GONE);
				mScrollView.setVisibility(View.GONE);
				break;
			case MSG_LOAD_SUCCESS:
				// A response for a course the user has since left only fills its cache slot; the
				// content is drawn only when arg1 matches the current index.
				if (mCourseListNowIndex == msg.arg1) {
					setGuideData(mGuideDatas[msg.arg1]);
				}
				mScrollView.setVisibility(View.VISIBLE);
				mNoInternet.setVisibility(View.GONE);
				break;
			case MSG_LOAD_FAIL:
				Toast.makeText(MslChatGuideStudyInfoAty.this, "请求失败！", Toast.LENGTH_SHORT).show();
				mNoInternet.setVisibility(View.GONE);
				mScrollView.setVisibility(View.GONE);
				break;

			}
		};
	};

	/**
	 * Tapping the current course just closes the list. A different course updates the index, sets
	 * the pending-load flag and moves the select marker. When no row was tapped yet, the marker is
	 * hidden on the list's first child, where the initial selection is shown. The simulated title
	 * click then starts the collapse that leads to the load.
	 */
	private OnItemClickListener mListViewItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (mCourseListNowIndex == position) {
				isSelectCourseList = false;
			} else {
				mCourseListNowIndex = position;
				isSelectCourseList = true;
				if (mRightBtn != null) {
					mRightBtn.setVisibility(View.INVISIBLE);
				} else {
					parent.getChildAt(0).findViewById(R.id.guide_study_courselist_select_btn).setVisibility(View.INVISIBLE);
				}
				mRightBtn = view.findViewById(R.id.guide_study_courselist_select_btn);
				mRightBtn.setVisibility(View.VISIBLE);
			}
			mCourseName.performClick();
		}
	};

	/**
	 * Select marker of the last tapped row, so the next selection can hide it.
	 */
	private View mRightBtn;

	/**
	 * Handed to the adapter so it can read the current selection index without holding the
	 * activity's fields.
	 */
	public class GuideStudyCourseListCallBack {
		public int getCurrentSelectIndex() {
			return mCourseListNowIndex;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EVALUATION && resultCode == RESULT_OK) {
			Evaluation e = (Evaluation) data.getSerializableExtra(GUIDE_EVALUATION_LABEL);
			if (mGuideDatas != null && e != null) {
				for (int i = 0; i < mGuideDatas.length; i++) {
					if (mGuideDatas[i] != null) {
						ArrayList<Evaluation> list = new ArrayList<Evaluation>();
						list.add(e);
						if (mGuideDatas[i].getuStyle() != null && mGuideDatas[i].getuStyle().getList() != null) {
							list.addAll(mGuideDatas[i].getuStyle().getList());
						}
						if (mGuideDatas[i].getuStyle() != null) {
							mGuideDatas[i].getuStyle().setList(list);
						}
					}
				}
			}

			// already update the list.
			if (mGuideDatas[mCourseListNowIndex] != null && mGuideDatas[mCourseListNowIndex].getuStyle() != null) {
				updateImpressionLayout(mGuideDatas[mCourseListNowIndex].getuStyle());
			}

		}
	}

}
