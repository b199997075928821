/*
 * Shows one exam question on a pager page and records the user's answer into the shared static
 * answer card in Paper. onCreateView reads the question from the fragment arguments and finds its
 * AnswerCard entry, which gives the group type name, the question type and a 1-based index.
 * initView then fills the shared header and stem, and initEveryType builds the widgets for the
 * type: radio rows for 10 and 30, check boxes for 20, numbered blanks for 35, and a sliding-drawer
 * editor for 40. Paper.Model picks the mode: in answering mode, listeners write choices into the
 * card's answerList and broadcast the changed index; in analysis mode, options are locked and
 * coloured against ranswerList. Option markers are bitmaps drawn at runtime and wrapped in
 * StateListDrawables.
 */
package com.dy.ebssdk.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.SlidingDrawer.OnDrawerScrollListener;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.QuestionListActivity;
import com.dy.ebssdk.adapter.QuestionBlankAdapter;
import com.dy.ebssdk.adapter.QuestionListAdapter;
import com.dy.ebssdk.bean.AnswerCard;
import com.dy.ebssdk.bean.Question;
import com.dy.ebssdk.bean.QuestionOption;
import com.dy.ebssdk.util.DensityUtil;
import com.dy.ebssdk.util.HtmlImageGetter;
import com.dy.ebssdk.util.MyTagHandler;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionFragment extends Fragment {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Marker searched for in the raw description HTML; when present, the stem is rendered through
	 * an image getter and tag handler instead of plain Html.fromHtml.
	 */
	private final String tag = "<img";
	private final String TAG = "QuestionFragment-->";

	private Question question;// 当前的题目
	private View rootView;
	private String question_type;// 大题题型名称
	private RelativeLayout questionlayout;// addView的内容布局
	/**
	 * Stays 0 when no answer card entry matches the question, and 0 falls to the default branch of
	 * initEveryType, so no option widgets are built.
	 */
	private int questionType = 0;// 小题类型
	/**
	 * 1-based position in Paper.answerCard; every card access in this class uses index - 1.
	 */
	private int index;// 当前的小题Index
	private ScrollView scrollView;
	private HtmlImageGetter reviewImgGetter;
	private MyTagHandler tagHandler;
	private AnswerCard answerCard;

	/**
	 * Applied in sp units to every radio button and check box label.
	 */
	private float opTextSize = 16;// 选项字体大小

	// 公共
	private TextView paper_questionTypeView;// 试题类型
	private TextView paper_titleView;// 试题标题

	/**
	 * 1/20：多少小题
	 */
	private TextView question_sumView;
	/**
	 * 当前是第index题
	 */
	private TextView current_numView;
	/**
	 * 题目数字角标
	 */
	private TextView question_text_labelView;
	/**
	 * 题目内容
	 */
	private TextView tv_question_text;
	/**
	 * 题目分析，解析 选择，判断
	 */
	private LinearLayout lin_answer_analysis;
	// 填空题解析替代布局
	private LinearLayout lin_blank_user_answer;
	private TextView tv_blank_text;
	private ListView lv_blank;
	// 填空题答案ListView
	private ListView lv_blank_answer;
	// 填空题显示答案的布局
	private LinearLayout lin_blank_explain;
	private TextView analysis_textView;
	private TextView tv_answer_analysis;

	// radioGourp
	private RadioGroup radioGroup;// 选择框

	private QuestionBlankAdapter fillAdapter;// 填空Adapter
	// 填空
	private String sourceString = "___";// 填空题分割字符

	// 简答题 分析模式
	private XCFlowLayout xLayout;

	// 简答题
	private TextView curNum;
	private TextView totalNum;
	private TextView titleTextView;
	private TextView secondTitleTextView;// 题型标题
	/**
	 * Compared against Tools.calculateLength of the text, so the limit is in whatever units that
	 * method counts.
	 */
	private int MAX_COUNT = 500;// 最多输入可答字数
	private EditText shortAnswer;
	/**
	 * Kept in a field so a later setShortAnswerView call on the reused view can remove the
	 * previous instance before addShortAnswerListener adds a new one.
	 */
	private TextWatcher mAnswerWatcher;
	private SlidingDrawer slidingDrawer;
	private ImageView pushImg;
	private TextView tv_space;

	/**
	 * The no-argument constructor is what the fragment framework calls when it recreates the
	 * fragment; state comes only from getArguments.
	 */
	public QuestionFragment() {
	}

	public QuestionFragment(ViewPager choiceViewPager) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is cached in the field and reused on later onCreateView calls, so
		// widgets and their listeners survive while the pager destroys and recreates the page
		// view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ebs_question_item, null);
		}
		// A reused rootView may still be attached to its previous parent. It is detached from it
		// so the view can be returned and attached again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// The "question" argument must hold a Question, since the value is cast directly.
		question = (Question) getArguments().get("question");
		// The whole card is scanned without a break, so if several entries match both qid and
		// paper2qId, the last one wins; the match needs both ids to be equal.
		for (int i = 0; i < Paper.answerCard.size(); i++) {
			if (Paper.answerCard.get(i).qid == question.getId()
					&& Paper.answerCard.get(i).paper2qId == question.getP2qId()) {
				question_type = Paper.answerCard.get(i).gType;
				questionType = question.getType();
				// Converts the 0-based card position to a display number, e.g. a match at i = 4
				// gives index 5, shown as the fifth question.
				index = i + 1;
				answerCard = Paper.answerCard.get(i);
			}
		}

		initView(rootView);
		// Must run after initView: setShortAnswerView copies the analysis text that
		// initlookAnalysis put into analysis_textView.
		initEveryType();
		return rootView;
	}

	/**
	 * 各种题型
	 */
	private void initEveryType() {
		logger.info(TAG + "questionType is " + questionType);
		// Types 10 and 30 share the radio layout; any code not listed leaves only the stem and
		// header.
		switch (questionType) {
			case 10:
				setRadioView(question);
				break;
			case 20:
				setCheckView(question);
				break;
			case 30:
				setRadioView(question);
				break;
			case 35:
				setFillView(question);
				break;
			case 40:
				setShortAnswerView();
				break;
			default:
				break;
		}
	}

	private void initView(View rootView) {
		scrollView = (ScrollView) rootView.findViewById(R.id.ScrollView1);
		paper_questionTypeView = (TextView) rootView.findViewById(R.id.paper_questionType);
		paper_titleView = (TextView) rootView.findViewById(R.id.question_paper_title);
		question_sumView = (TextView) rootView.findViewById(R.id.question_sum);
		current_numView = (TextView) rootView.findViewById(R.id.current_num);
		question_text_labelView = (TextView) rootView.findViewById(R.id.question_text_label);
		tv_question_text = (TextView) rootView.findViewById(R.id.question_text);
		questionlayout = (RelativeLayout) rootView.findViewById(R.id.questionlayout);

		// 填空 答案 文字
		lin_blank_user_answer = (LinearLayout) rootView.findViewById(R.id.lin_blank_user_answer);
		tv_blank_text = (TextView) rootView.findViewById(R.id.tv_blank_text);
		lv_blank = (ListView) rootView.findViewById(R.id.lv_blank);

		// 填空 解析
		lv_blank_answer = (ListView) rootView.findViewById(R.id.lv_blank_answer);
		lin_blank_explain = (LinearLayout) rootView.findViewById(R.id.lin_blank_explain);

		// 解析
		lin_answer_analysis = (LinearLayout) rootView.findViewById(R.id.questionanalysis_layout);// 解析布局
		analysis_textView = (TextView) rootView.findViewById(R.id.analysis_text);// 解析
		tv_answer_analysis = (TextView) rootView.findViewById(R.id.tv_answer_analysis);

		radioGroup = (RadioGroup) rootView.findViewById(R.id.option_RadioGroup);
		// Because rootView is reused, options added by an earlier call are still in the group;
		// clearing them prevents duplicates and keeps option ids equal to their positions 0..n-1,
		// which the listeners rely on.
		radioGroup.removeAllViews();
		initViewDatas();
		initlookAnalysis(rootView);

	}

	/**
	 * 初始化试题的标题信息，题型，考试类型等
	 */
	private void initViewDatas() {
		/**
		 * 填空题的题干在setFillView中单独设置
		 */
		if (questionType != 35) {
			// Image-bearing HTML gets HtmlImageGetter to supply the pictures, MyTagHandler for
			// tags Html does not handle, and LinkMovementMethod so clickable spans in the text
			// react to touches.
			if (question.getDesc().trim().contains(tag)) {
				tv_question_text.setMovementMethod(LinkMovementMethod.getInstance());
				tagHandler = new MyTagHandler(getActivity());
				reviewImgGetter = new HtmlImageGetter(getActivity(), tv_question_text);
				tv_question_text.setText(Html.fromHtml(question.getDesc().trim(), reviewImgGetter, tagHandler));
			} else {
				tv_question_text.setText(Html.fromHtml(question.getDesc().trim()));
			}
		}
		// Long type names are cut to 6 characters plus "...", e.g. an 8-character name shows its
		// first 6 characters and the ellipsis.
		if(question_type.length()>6){
			paper_questionTypeView.setText(question_type.substring(0,6)+"...");
		}else{
			paper_questionTypeView.setText(question_type);
		}
		// The paper title gets the same treatment with a limit of 8 characters.
		if(Paper.paperTitle.length()>8){
			paper_titleView.setText(Paper.paperTitle.substring(0,8)+"...");
		}else{
			paper_titleView.setText(Paper.paperTitle);
		}
		// The total is the size of the whole answer card, not of this question group.
		question_sumView.setText(Paper.answerCard.size() + "");
		current_numView.setText(index + "");
		question_text_labelView.setText(index + "");

	}

	/**
	 * 解析模式 选择/判断/多选
	 */
	private void initlookAnalysis(View rootView) {
		// Applies only in analysis mode and skips blanks (type 35), whose answers are shown by
		// setFillView through lookFillBlankExplain.
		if (Paper.Model == Paper.MODEL.ANALYSIS && questionType != 35) {
			if (answerCard.isRight) {
				//绿色背景————正确答案
				questionlayout.setBackgroundColor(getResources().getColor(R.color.question_correctcolor));
			} else {
				//红色背景————错误答案
				questionlayout.setBackgroundColor(getResources().getColor(R.color.question_wrongcolor));
			}
			lin_answer_analysis.setVisibility(View.VISIBLE);
			showQuestionAnswer();
			// With no remark, only the analysis text is shown; otherwise the remark is appended
			// under a supplementary heading. In both branches nothing is set when the analysis
			// text is null.
			if("".equals(question.getAnswers().getRemark()) || question.getAnswers().getRemark()==null){
				if (question.getAnalyze().getAnalyze() != null) {
					analysis_textView.setText(Html.fromHtml(question.getAnalyze().getAnalyze()).toString().trim());
				}
			}else {
				if (question.getAnalyze().getAnalyze() != null) {
					analysis_textView.setText(Html.fromHtml(question.getAnalyze().getAnalyze()).toString().trim()+"\n补充解析：\n"+question.getAnswers().getRemark());
				}
			}
		}
	}

	/**
	 * 设置答案情况（正确，错误，未答）
	 */
	private void showQuestionAnswer() {
		// The user answer is the user's answer items joined with no separator, e.g. ["A", "C"]
		// becomes "AC". Any failure, such as unparsable answer JSON or a missing field, is caught
		// and hides the answer line entirely.
		try {
			String trueAnswer = question.getAnalyze().getAnswer();
			String userAnswer = null;
			if (question.getAnswers().getaItem() != null && question.getAnswers().getaItem().size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int x = 0; x < question.getAnswers().getaItem().size(); x++) {
					sb.append(question.getAnswers().getaItem().get(x));
				}
				userAnswer = sb.toString();
			}
			// The stored correct answer must be a JSON array whose first element is itself an
			// array of objects; only the "content" of the first object of that first inner array
			// is read.
			JSONArray a = new JSONArray(trueAnswer);
			JSONArray jsonarray = a.getJSONArray(0);
			JSONObject ja = jsonarray.getJSONObject(0);
			trueAnswer = ja.getString("content");
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(getString(R.string.ebs_question_answer));
			ssb.append("\n");

			// 填入真实答案
			String trueA = getString(R.string.ebs_true_answer) + trueAnswer;
			// The green span covers both the label and the answer text, from 0 to the full length.
			int trueLength = trueA.length();
			SpannableString ssTrue = new SpannableString(trueA);
			ssTrue.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.custom_green)), 0, trueLength,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.append(ssTrue);
			ssb.append("\n");

			// 显示 你的答案
			if (trueAnswer != null && userAnswer != null && trueAnswer.equals(userAnswer)) {// 答对
				String userA = getString(R.string.ebs_answer_true);
				int length = userA.length();
				SpannableString ssUser = new SpannableString(userA);
				ssUser.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.custom_green)), 0, length,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ssb.append(ssUser);
			} else {
				String userA;
				// An absent or empty joined string counts as unanswered; a non-empty mismatch is
				// shown as the user's answer in red.
				if (userAnswer == null || "".equals(userAnswer)) {// 未答
					userA = getString(R.string.ebs_no_answer);
				} else {// 答错
					userA = getString(R.string.ebs_user_answer) + userAnswer;
				}
				int length = userA.length();
				SpannableString ssUser = new SpannableString(userA);
				ssUser.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.custom_red)), 0, length,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ssb.append(ssUser);
			}
			// Blanks hide the summary line instead of showing the built text.
			if (questionType == 35) {
				tv_answer_analysis.setVisibility(View.GONE);
			} else {
				tv_answer_analysis.setText(ssb);
			}
		} catch (Exception e) {
			e.printStackTrace();
			tv_answer_analysis.setVisibility(View.GONE);
		}
	}

	/**
	 * 正常/解析模式 填空
	 */
	private void setFillView(Question question) {

		// 将题干中的填空符替换为带序号的下划线，用ListView显示填空答案
		lin_blank_user_answer.setVisibility(View.VISIBLE);

		tv_question_text.setVisibility(View.VISIBLE);

		// Example: the description "a___b___" gives count 2; split drops the trailing empty piece,
		// giving ["a", "b"], and the loop builds "a<u>(1)</u>b<u>(2)</u>". For "a___b", it builds
		// "a<u>(1)</u>b".
		int count = Tools.getSubCount(question.getDesc(), sourceString);
		String[] strings = question.getDesc().split(sourceString);
		String newFillStr = "";
		for (int i = 0; i < strings.length; i++) {
			String str;
			if (i < count) {
				str = strings[i] + "<u>(" + (i + 1) + ")</u>";
			} else {
				str = strings[i];
			}
			newFillStr = newFillStr + str;
		}
		if (newFillStr.contains("<img")) {
			tv_question_text.setMovementMethod(LinkMovementMethod.getInstance());
			tagHandler = new MyTagHandler(getActivity());
			reviewImgGetter = new HtmlImageGetter(getActivity(), tv_question_text);
			tv_question_text.setText(Html.fromHtml(newFillStr, reviewImgGetter, tagHandler));
		} else {
			Spanned spanned = Html.fromHtml(newFillStr);
			tv_question_text.setText(spanned);
		}

		// In analysis mode the correct answers are always shown, because true is passed to
		// lookFillBlankExplain.
		if (Paper.Model == Paper.MODEL.ANALYSIS) {
			tv_blank_text.setText(getString(R.string.ebs_user_answer_blank));
			// 填空题显示
			lookFillBlankExplain(true);
		} else {
			// 未作答时为每个空补充空答案
			tv_blank_text.setText(getString(R.string.ebs_do_question_area));
			// Pads only cards not yet answered, so one row exists per blank for the adapter.
			// Example: with 3 blanks, an empty list gets three "" entries, and a list of one gets
			// two more; the size check stops the padding at count.
			if (!Paper.answerCard.get(index - 1).isAnswered) {
				for (int i = 0; i < count; i++) {
					if (Paper.answerCard.get(index - 1).answerList.size() < count) {
						Paper.answerCard.get(index - 1).answerList.add("");
					}
				}
			}
		}
		// The adapter receives the card's own answerList object together with the 1-based index;
		// false selects user-answer rows, while lookFillBlankExplain passes true for the
		// correct-answer rows.
		fillAdapter = new QuestionBlankAdapter(getActivity(), index, Paper.answerCard.get(index - 1).answerList, false);
		lv_blank.setAdapter(fillAdapter);
		Tools.setListViewHeightBasedOnChildren(lv_blank);
	}

	/**
	 * Acts as a toggle only when called with false: false while the panel is visible hides it.
	 * true, or false while hidden, shows it and rebuilds the correct-answer list.
	 */
	public void lookFillBlankExplain(boolean isExplainState) {
		// 点击显示解析时 第二次点击需要关闭该布局
		if (!isExplainState && lin_blank_explain.getVisibility() == View.VISIBLE) {
			lin_blank_explain.setVisibility(View.GONE);
		} else {
			lin_blank_explain.setVisibility(View.VISIBLE);
			QuestionBlankAdapter fillAnswerAdapter = new QuestionBlankAdapter(getActivity(), index, question.getAnalyze().getBlankCorrentAns(), true);
			lv_blank_answer.setAdapter(fillAnswerAdapter);
			Tools.setListViewHeightBasedOnChildren(lv_blank_answer);
		}
	}

	/**
	 * 简答题 答题
	 */
	private void setShortAnswerView() {
		// These views are looked up only here, because only short-answer questions use the drawer
		// and editor.
		slidingDrawer = (SlidingDrawer) rootView.findViewById(R.id.slidingdrawer);
		curNum = (TextView) rootView.findViewById(R.id.txt_curnum);
		totalNum = (TextView) rootView.findViewById(R.id.txt_maxnum);
		titleTextView = (TextView) rootView.findViewById(R.id.txt_title);
		secondTitleTextView = (TextView) rootView.findViewById(R.id.txt_second_title);
		pushImg = (ImageView) rootView.findViewById(R.id.handle);
		tv_space = (TextView) rootView.findViewById(R.id.tv_space);
		shortAnswer = (EditText) rootView.findViewById(R.id.edit);
		slidingDrawer.setVisibility(View.VISIBLE);
		if (!slidingDrawer.isOpened()) {
			slidingDrawer.animateOpen();
		}
		totalNum.setText("/" + MAX_COUNT);
		pushImg.setBackgroundResource(R.drawable.ebs_push_up);
		secondTitleTextView.setText(question_type);
		if(Paper.paperTitle.length()>9){
			String subString = Paper.paperTitle.substring(0,9)+"...";
			titleTextView.setText("("+subString+")");
		}else{
			titleTextView.setText("("+Paper.paperTitle+")");
		}
		// Both watchers are removed before mTextWatcher is re-added and addShortAnswerListener
		// adds a fresh mAnswerWatcher, so repeated calls on the reused view leave exactly one of
		// each attached.
		shortAnswer.removeTextChangedListener(mTextWatcher);
		if (mAnswerWatcher != null)
			shortAnswer.removeTextChangedListener(mAnswerWatcher);
		shortAnswer.addTextChangedListener(mTextWatcher);
		// The editor is shown only in answering mode; in analysis mode the answer appears in the
		// analysis panel below instead.
		if (Paper.Model == Paper.MODEL.ANSWER)
			shortAnswer.setVisibility(View.VISIBLE);
		else
			shortAnswer.setVisibility(View.GONE);
		// The saved text is restored before mAnswerWatcher is attached, so only mTextWatcher runs
		// on this setText: it enforces the limit and updates the counter, and the card is not
		// rewritten.
		if(Paper.answerCard.get(index - 1).answerList.size()>0){
			shortAnswer.setText(Paper.answerCard.get(index - 1).answerList.get(0));

		}

		addShortAnswerListener();
		// Applies only when the question has a stored answer; the score, the user's text and the
		// analysis copied from analysis_textView replace the shared analysis block, which is
		// hidden.
		if (Paper.Model == Paper.MODEL.ANALYSIS && Paper.answerCard.get(index - 1).answerList.size()>0) {
			LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.short_analysis);
			linearLayout.setVisibility(View.VISIBLE);
			questionlayout.setBackgroundColor(getResources().getColor(R.color.lightgrey));
			ScrollView layout_edit = (ScrollView) rootView.findViewById(R.id.content);
			layout_edit.setBackgroundColor(getResources().getColor(R.color.question_correctcolor));
			TextView score_textView = (TextView) rootView.findViewById(R.id.score);
			// The score and its unit pass through Html.fromHtml so that any markup is dropped from
			// the text.
			score_textView.setText(Html.fromHtml(Paper.answerCard.get(index - 1).getScore() + "分").toString().trim() + "");
			TextView user_answer_textView = (TextView) rootView.findViewById(R.id.user_anser);
			user_answer_textView.setText(Html.fromHtml(Paper.answerCard.get(index - 1).answerList.get(0)).toString().trim() + "");
			TextView answer_textView = (TextView) rootView.findViewById(R.id.correct_anser);
			if (!TextUtils.isEmpty(analysis_textView.getText())) {
				answer_textView.setText(analysis_textView.getText());
			}
			lin_answer_analysis.setVisibility(View.GONE);
		} else {
			LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.short_analysis);
			linearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Type 0 collapses the spacer under the content; type 1 sets it to the drawer height minus 200
	 * dp. Example: with a 900 px drawer and 200 dp converting to 600 px, the spacer becomes 300
	 * px. Other values do nothing.
	 */
	private void setScrollChange(int type) {
		if (type == 0) {
			ViewGroup.LayoutParams lp = tv_space.getLayoutParams();
			lp.height = 0;
			tv_space.setLayoutParams(lp);
		} else if (type == 1) {
			int slidingHeight = slidingDrawer.getHeight();
			ViewGroup.LayoutParams lp = tv_space.getLayoutParams();
			lp.height = slidingHeight - Tools.dip2px(getActivity(), 200);
			tv_space.setLayoutParams(lp);
		}
	}

	/**
	 * When the drawer closes, the icon is reset, the keyboard is hidden and the spacer is
	 * collapsed. When it opens, the icon switches and the spacer grows. A drag that starts while
	 * open collapses the spacer, and the spacer is restored if the drawer is still open when the
	 * drag ends.
	 */
	private void addShortAnswerListener() {
		slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				pushImg.setBackgroundResource(R.drawable.ebs_push_up);
				Tools.showOrHideSoftInput(false, shortAnswer);
				setScrollChange(0);
			}
		});
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				pushImg.setBackgroundResource(R.drawable.ebs_push_close);
				setScrollChange(1);
			}
		});
		slidingDrawer.setOnDrawerScrollListener(new OnDrawerScrollListener() {
			@Override
			public void onScrollEnded() {
				if (slidingDrawer.isOpened())
					setScrollChange(1);
			}

			@Override
			public void onScrollStarted() {
				if (slidingDrawer.isOpened())
					setScrollChange(0);
			}
		});
		// Each edit replaces answerList with the single trimmed text, so clearing the editor
		// leaves one empty string in the list with isAnswered set to false.
		mAnswerWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String text = shortAnswer.getText().toString().trim();
				Paper.answerCard.get(index - 1).answerList.clear();
				Paper.answerCard.get(index - 1).answerList.add(text);
				if (text.length() > 0) {
					Paper.answerCard.get(index - 1).isAnswered = true;
					QuestionListAdapter adapter = (QuestionListAdapter) ((QuestionListActivity) getActivity()).choiceViewPager.getAdapter();
					int curItem = ((QuestionListActivity) getActivity()).choiceViewPager.getCurrentItem();
					// The bound keeps curItem + 1 inside the adapter's range. The broadcast is
					// sent only when the page after the current one is an AnswerCardFragment.
					if (curItem < adapter.getCount() - 1) {
						Fragment fragment = (Fragment) adapter.instantiateItem(((QuestionListActivity) getActivity()).choiceViewPager, curItem + 1);
						if (fragment instanceof AnswerCardFragment){
							Intent rece_intent = new Intent(Paper.RecordItemBroadcastReceiver);
							rece_intent.putExtra("answerIndex", String.valueOf(index - 1));
							getActivity().sendBroadcast(rece_intent);
						}
					}
				} else {
					Paper.answerCard.get(index - 1).isAnswered = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		};
		shortAnswer.addTextChangedListener(mAnswerWatcher);
	}

	/**
	 * Remaining allowance, e.g. a counted length of 120 shows 380 with the 500 limit.
	 */
	private void setLeftCount() {
		curNum.setText(String.valueOf((MAX_COUNT - getInputCount())));
	}

	/**
	 * 获取输入字符个数
	 */
	private long getInputCount() {
		return Tools.calculateLength(shortAnswer.getText().toString());
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// The watcher removes itself while trimming so its own deletions do not re-enter it. Each
		// pass deletes from one before the cursor to the selection end and moves the cursor back
		// one. Example: typing 3 characters at position 500 with the limit at 500 (one unit per
		// character) deletes back to 500 over three passes.
		@Override
		public void afterTextChanged(Editable s) {
			editStart = shortAnswer.getSelectionStart();
			editEnd = shortAnswer.getSelectionEnd();

			shortAnswer.removeTextChangedListener(mTextWatcher);

			// 超出字数时从光标处向前删除
			while (Tools.calculateLength(s.toString()) > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			shortAnswer.setSelection(editStart);
			shortAnswer.addTextChangedListener(mTextWatcher);

			setLeftCount();
		}
	};

	/**
	 * 单选题/判断题
	 */
	private void setRadioView(Question question) {
		// Each button's id is set to its option position, so checkedId in RadioCheckedChanged
		// indexes question.getOptions() directly.
		List<QuestionOption> answers = question.getOptions();
		for (int i = 0; i < answers.size(); i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.ebs_item_review_radiobutton, null);
			radioButton.setId(i);
			radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, opTextSize);
			radioButton.getPaint().setFakeBoldText(false);
			radioButton.setTextColor(getResources().getColor(R.color.text_color));
			Spanned strContent = Html.fromHtml(answers.get(i).getContent());
			radioButton.setText(strContent.toString().trim());
			// The option letter comes from its position, e.g. i = 2 gives "C"; type 70 shows no
			// letter.
			char c1 = (char) ('A' + i);
			String s1 = String.valueOf(c1);
			if (questionType == 70)
				s1 = "";
			if (Paper.Model == Paper.MODEL.ANSWER) {// 答题模式
				StateListDrawable sld = makeUnAnsertSLD(s1, 1);
				radioButton.setButtonDrawable(sld);
			}
			if (Paper.Model == Paper.MODEL.ANALYSIS) {// 解析模式
				radioButton.setClickable(false);
				// In analysis mode the button cannot be clicked, and its single-state drawable
				// shows the correct or wrong colour no matter the checked state.
				StateListDrawable sld = makeAnsweredSLD(s1, answers.get(i).getCode(), 1);
				radioButton.setButtonDrawable(sld);
			}
			radioGroup.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			String answer = answers.get(i).getCode();
			List<String> answerList = Paper.answerCard.get(index - 1).answerList;
			// Restores the saved choice by matching option codes against the card's answerList.
			if (answerList.contains(answer)) {
				radioButton.setChecked(true);
			}
		}
		// The listener is attached only after the saved checks are restored, so restoring does not
		// count as a new answer or send a broadcast.
		radioGroup.setOnCheckedChangeListener(new RadioCheckedChanged());
	}

	/**
	 * 多选
	 */
	private void setCheckView(Question question) {
		// The check boxes go into the same option container; RadioGroup's one-choice rule applies
		// only to RadioButton children, so several boxes can be checked.
		List<QuestionOption> answers = question.getOptions();
		for (int i = 0; i < answers.size(); i++) {
			CheckBox checkBox = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.ebs_item_review_checkbox, null);
			checkBox.setId(i);
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, opTextSize);
			checkBox.getPaint().setFakeBoldText(false);
			checkBox.setTextColor(getResources().getColor(R.color.text_color));
			checkBox.setText(Html.fromHtml(answers.get(i).getContent()).toString().trim());
			char c1 = (char) ('A' + i);
			String s1 = String.valueOf(c1);

			if (Paper.Model == Paper.MODEL.ANSWER) {// 答题模式
				// Here the listener is attached before the saved check is restored. A restored
				// code is already in answerList, so CheckCheckedChanged changes nothing but
				// recomputes isAnswered.
				checkBox.setOnCheckedChangeListener(new CheckCheckedChanged());
				checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.ebs_type_selector));
				StateListDrawable sld = makeUnAnsertSLD(s1, 2);
				checkBox.setButtonDrawable(sld);
			}
			if (Paper.Model == Paper.MODEL.ANALYSIS) {// 分析模式
				checkBox.setClickable(false);
				StateListDrawable sld = makeAnsweredSLD(s1, answers.get(i).getCode(), 2);
				checkBox.setButtonDrawable(sld);
			}

			radioGroup.addView(checkBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			String answer = answers.get(i).getCode();
			List<String> answerList = Paper.answerCard.get(index - 1).answerList;
			if (Tools.contains(answerList, answer)) {
				checkBox.setChecked(true);
			}
		}
	}

	/**
	 *
	 * @param content
	 *            显示的内容
	 * @param type
	 *            1=单选/判断 2=多选
	 */
	public StateListDrawable makeUnAnsertSLD(String content, int type) {
		// The first entry matches any unchecked state and shows a white fill with a green outline
		// and letter; the checked entry shows a green fill with a white letter. Type picks circle
		// (1) or rounded square (other values).
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { -android.R.attr.state_checked }, new BitmapDrawable(getResources(), unCheckBackground(content, getResources().getColor(R.color.white), getResources().getColor(R.color.green), type)));
		sld.addState(new int[] { android.R.attr.state_checked }, new BitmapDrawable(getResources(), checkBackground(content, getResources().getColor(R.color.green), getResources().getColor(R.color.white), type)));
		return sld;
	}

	/**
	 * 检查已有的答案
	 */
	public StateListDrawable makeAnsweredSLD(String content, String answer, int type) {
		// One drawable is added for every state. It is filled green when the code is in
		// ranswerList, red when the user chose it but it is not correct, and outlined otherwise.
		StateListDrawable sld = new StateListDrawable();
		String answerNum = content;
		// Both lists are read from the card at the time of the call, so the drawable reflects the
		// stored answers when the option is built.
		List<String> answerList = Paper.answerCard.get(index - 1).answerList;

		List<String> ranswerList = Paper.answerCard.get(index - 1).ranswerList;
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), unCheckBackground(answerNum, getResources().getColor(R.color.white), getResources().getColor(R.color.green), type));
		// The red test runs second and requires the code to be missing from ranswerList, so it
		// never replaces a green marker.
		if (Tools.contains(ranswerList, answer)) {
			bitmapDrawable = new BitmapDrawable(getResources(), checkBackground(answerNum, getResources().getColor(R.color.custom_green), getResources().getColor(R.color.white), type));
		}
		if (Tools.contains(answerList, answer) && !Tools.contains(ranswerList, answer)) {
			bitmapDrawable = new BitmapDrawable(getResources(), checkBackground(answerNum, getResources().getColor(R.color.custom_red), getResources().getColor(R.color.white), type));
		}
		// An empty state set matches every state, so checking or pressing the option never changes
		// its look.
		sld.addState(new int[] {}, bitmapDrawable);
		return sld;
	}

	/**
	 *
	 * @param seq
	 *            显示内容
	 * @param backgroundColor
	 *            背景色
	 * @param textColor
	 *            文字颜色
	 * @param type
	 *            1 = 单选/判断 2 = 多选
	 */
	private Bitmap checkBackground(String seq, int backgroundColor, int textColor, int type) {
		// Draws on a square bitmap 60 dp on a side. Example: at 120 px, the circle has radius 30
		// px centred at (60, 60), the square covers 30..90, and the letter is 30 px tall.
		int height = DensityUtil.dip2px(getActivity(), 60);
		Bitmap bitMap = Bitmap.createBitmap(height, height, Config.ARGB_8888);
		bitMap = bitMap.copy(bitMap.getConfig(), true);
		Canvas canvas = new Canvas(bitMap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(backgroundColor);
		paint.setStyle(Style.FILL);
		if (type == 1) { // 单选/判断绘制圆形
			canvas.drawCircle(height / 2, height / 2, height / 4, paint);
		} else {// 多选绘制圆角矩形
			RectF oval3 = new RectF(height / 4, height / 4, height * 3 / 4, height * 3 / 4);
			// The corner radius is a fixed 10 px, not scaled with density.
			canvas.drawRoundRect(oval3, 10f, 10f, paint);
		}

		Paint paintA = new Paint();
		paintA.setColor(textColor);
		paintA.setTextSize(height / 4);
		paintA.setTextAlign(Align.CENTER);
		FontMetrics fontMetrics = paintA.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;

		// Puts the baseline so the font's top-to-bottom box is centred vertically: half the spare
		// height is left below the box, and the descent is taken off the bottom edge.
		float textBaseY = height - (height - fontHeight) / 2 - fontMetrics.bottom;
		canvas.drawText(seq, height / 2, textBaseY, paintA);
		return bitMap;
	}

	/**
	 * Fills the shape with backgroundColor, then strokes the same outline 2.5 px wide in
	 * textColor; the letter uses textColor too, so outline and letter match.
	 */
	private Bitmap unCheckBackground(String seq, int backgroundColor, int textColor, int type) {

	int height = DensityUtil.dip2px(getActivity(), 60);
	Bitmap bitMap = Bitmap.createBitmap(height, height, Config.ARGB_8888);
	bitMap = bitMap.copy(bitMap.getConfig(), true);
	Canvas canvas = new Canvas(bitMap);
	if (type == 1) { // 单选/判断绘制圆形

		Paint whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(backgroundColor);
		whitePaint.setStyle(Style.FILL);
		canvas.drawCircle(height / 2, height / 2, height / 4, whitePaint);

		Paint greenPaint = new Paint();
		greenPaint.setAntiAlias(true);
		greenPaint.setColor(textColor);
		greenPaint.setStyle(Style.STROKE);
		greenPaint.setStrokeWidth(2.5f);
		canvas.drawCircle(height / 2, height / 2, height / 4, greenPaint);

	} else { // 多选绘制圆角矩形

		Paint whitePaint = new Paint();

		whitePaint.setAntiAlias(true);
		whitePaint.setColor(backgroundColor);
		whitePaint.setStyle(Style.FILL);
		RectF oval3 = new RectF(height / 4, height / 4, height * 3 / 4, height * 3 / 4);
		canvas.drawRoundRect(oval3, 10f, 10f, whitePaint);

		Paint greenPaint = new Paint();
		greenPaint.setAntiAlias(true);
		greenPaint.setColor(textColor);
		greenPaint.setStyle(Style.STROKE);
		greenPaint.setStrokeWidth(2.5f);
		RectF oval4 = new RectF(height / 4, height / 4, height * 3 / 4, height * 3 / 4);
		canvas.drawRoundRect(oval4, 10f, 10f, greenPaint);
	}
	Paint paintA = new Paint();
	paintA.setColor(textColor);
	paintA.setTextSize(height / 4);
	paintA.setTextAlign(Align.CENTER);
	FontMetrics fontMetrics = paintA.getFontMetrics();
	float fontHeight = fontMetrics.bottom - fontMetrics.top;

	float textBaseY = height - (height - fontHeight) / 2 - fontMetrics.bottom;
		canvas.drawText(seq, height / 2, textBaseY, paintA);
		return bitMap;
	}

	/**
	 * 正常模式中：选择/判断/填空 显示提交答案的解析 (关闭)
	 */
	public void showOrHideExplain() {
		// Blanks use the toggle form of lookFillBlankExplain. Other types toggle the analysis
		// block, showing ranswerList in List.toString form, e.g. "[A, C]", after the
		// correct-answer label.
		if (questionType == 35) {
			lookFillBlankExplain(false);
		} else {
			if (lin_answer_analysis.getVisibility() == View.GONE) {
				lin_answer_analysis.setVisibility(View.VISIBLE);
				tv_answer_analysis.setText(getString(R.string.ebs_true_answer) + Paper.answerCard.get(index - 1).getRanswerList().toString());
				tv_answer_analysis.setTextColor(getResources().getColor(R.color.custom_green));
				if("".equals(question.getAnswers().getRemark()) || question.getAnswers().getRemark()==null){
					if (question.getAnalyze().getAnalyze() != null) {
						analysis_textView.setText(Html.fromHtml(question.getAnalyze().getAnalyze()).toString().trim());
					}
				}else {
					if (question.getAnalyze().getAnalyze() != null) {
						analysis_textView.setText(Html.fromHtml(question.getAnalyze().getAnalyze()).toString().trim()+"\n补充解析：\n"+question.getAnswers().getRemark());
					}
				}
				analysis_textView.setTextColor(getResources().getColor(R.color.custom_green));
			} else {
				lin_answer_analysis.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 選擇題監聽
	 */
	public class RadioCheckedChanged implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Paper.answerCard.get(index - 1).isAnswered = true;
			RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
			radioButton.setChecked(true);
			if (!Paper.answerCard.get(index - 1).answerList.contains(question.getOptions().get(checkedId).getCode())) {
				logger.info(TAG + "add ans " + question.getOptions().get(checkedId).getCode());
				Paper.answerCard.get(index - 1).answerList.clear();
				Paper.answerCard.get(index - 1).answerList.add(question.getOptions().get(checkedId).getCode());
				Intent rece_intent = new Intent(Paper.RecordItemBroadcastReceiver);
				rece_intent.putExtra("answerIndex", String.valueOf(index - 1));
				getActivity().sendBroadcast(rece_intent);
				Message message = Message.obtain();
				// Message 6 is posted to the host activity's handler 300 ms later; the host must
				// be a QuestionListActivity, since getActivity() is cast to it.
				message.what = 6;
				((QuestionListActivity) getActivity()).handler.sendMessageDelayed(message, 300);
			}

			logger.info(TAG + Paper.answerCard.get(index - 1).answerList.toString());

		}
	}

	/**
	 * 多选題监听
	 */
	public class CheckCheckedChanged implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			// After the loop, j is either the position of the option's code or answerList.size()
			// when it is absent, so the add below appends at the end.
			boolean exist = false;
			int j = 0;
			for (; j < Paper.answerCard.get(index - 1).answerList.size(); j++) {
				if (Paper.answerCard.get(index - 1).answerList.get(j).equals(question.getOptions().get(arg0.getId()).getCode())) {
					exist = true;
					break;
				}
			}
			// Unchecking a stored code removes it and broadcasts. Checking a new code appends and
			// broadcasts. Any other combination leaves the list unchanged.
			if (exist) {
				if (arg1 == false) {
					Paper.answerCard.get(index - 1).answerList.remove(j);
					Intent rece_intent = new Intent("android.intent.action.RecordItemBroadcastReceiver");
					rece_intent.putExtra("answerIndex", String.valueOf(index - 1));
					getActivity().sendBroadcast(rece_intent);
				}

			} else { // 如果为选中状态，直接添加
				if (arg1) {
					Paper.answerCard.get(index - 1).answerList.add(j, question.getOptions().get(arg0.getId()).getCode());
					Intent rece_intent = new Intent(Paper.RecordItemBroadcastReceiver);
					rece_intent.putExtra("answerIndex", String.valueOf(index - 1));
					getActivity().sendBroadcast(rece_intent);
				}
			}

			// isAnswered follows the list: an empty list after an uncheck marks the question
			// unanswered again.
			if (Paper.answerCard.get(index - 1).answerList == null || Paper.answerCard.get(index - 1).answerList.size() <= 0) {
				Paper.answerCard.get(index - 1).isAnswered = false;
			} else {
				Paper.answerCard.get(index - 1).isAnswered = true;
			}
			logger.info(TAG + Paper.answerCard.get(index - 1).answerList.toString());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard when the page is paused, e.g. when swiping away from a
		// short-answer editor.
		Tools.showOrHideSoftInput(false, rootView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the cached rootView from its container so the next onCreateView can attach it
		// to a new parent.
		ViewGroup vg = (ViewGroup) rootView.getParent();
		vg.removeView(rootView);
	}
}
