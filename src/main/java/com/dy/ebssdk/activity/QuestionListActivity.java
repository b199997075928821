/*
 * Hosts a paged exam or review screen: every question from the static Paper groups is flattened
 * into one list and shown in a ViewPager, with previous, next and explain controls under it and a
 * pop-up answer card above it. onCreate builds the views, fills the lists with initData, then
 * attaches a QuestionListAdapter over those lists. Page selection calls setBottomViewStatus, and
 * onResume updates the bottom bar the same way. The public Handler lets other classes reload the
 * paper, toast, jump pages or toggle the loading dialog. Paper.Model is read throughout: ANSWER
 * adds answer-card pages, the timer and the submit button, while ANALYSIS hides the top-bar
 * actions and the clock.
 */
package com.dy.ebssdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.adapter.QuestionListAdapter;
import com.dy.ebssdk.adapter.RecordGridViewAdapter;
import com.dy.ebssdk.bean.Question;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.ebssdk.view.AnswerCardFragment;
import com.dy.ebssdk.view.MyDialog;
import com.dy.ebssdk.view.QuestionFragment;
import com.dy.sdk.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Handler is an anonymous inner class holding the activity, so the lint warning about possible
 * leaks is suppressed here.
 */
@SuppressLint("HandlerLeak")
public class QuestionListActivity extends FragmentActivity implements View.OnClickListener {
    private String TAG = "QuestionListActivity";
    private Logger logger = LoggerFactory.getLogger(getClass());

    public Context context;
    private Chronometer timer;
    private QuestionListAdapter questionListAdapter;
    public ViewPager choiceViewPager;
    private QuestionPageChangeListener qpc;
    /**
     * Static handle to the first live instance; onCreate sets it only when it is null and
     * onDestroy clears it, so other code can reach the activity while it exists.
     */
    public static Activity listActivity = null;
    private ImageView more_img;
    private ImageView draft_img;
    private ImageView submit_img;
    private ImageView return_img;
    private View main_choice_view;
    private TextView tv_last_question;
    private TextView tv_next_question;
    private TextView tv_look_explain;
    private RelativeLayout rel_controller;
    private boolean isExplainShow = false;

    private RecordGridViewAdapter recordGridViewAdapter;
    private View answerPopupWindowView;
    private PopupWindow answerPopupWindow;
    private ImageView close_card;
    public Button submitAnswer;
    private GridView answercardRecords;
    private LoadingDialog loadingDialog;
    /**
     * Page to open first, taken from the "startAt" intent extra; it defaults to 0.
     */
    private int question_count_temp = 0;
    /**
     * Parallel to allItemList: entry i is the group label of page i, so both lists must grow
     * together and stay the same length.
     */
    private List<String> typeList = new ArrayList<String>();
    /**
     * One entry per pager page, either a Question or, in ANSWER mode, an AnswerCardFragment placed
     * after each group.
     */
    private List<Object> allItemList = new ArrayList<Object>();

    // 1: reload the paper, 2: toast, 3: jump to page, 4/5: show/hide progress, 6: next page
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Full reload: initData replaces both list objects, so a new adapter has to be built
            // over the new lists; the old adapter still points at the old ones. Paging then
            // restarts at item 0.
            if (msg.what == 1) {
                answerPopupWindowDismiss();
                choiceViewPager.removeAllViews();
                initData();
                questionListAdapter = new QuestionListAdapter(((FragmentActivity) context).getSupportFragmentManager(), allItemList, choiceViewPager, typeList);
                questionListAdapter.notifyDataSetChanged();
                choiceViewPager.setAdapter(questionListAdapter);
                choiceViewPager.setCurrentItem(0);
            }
            if (msg.what == 2) {
                Tools.showToast(context, msg.obj.toString());
            }
            // msg.obj must print as an integer page index, or Integer.valueOf throws.
            if (msg.what == 3) {
                choiceViewPager.setCurrentItem(Integer.valueOf(msg.obj.toString()));
            }
            // No null check here, so what 4 must only be sent after initProgressDialog has run in
            // onCreate.
            if (msg.what == 4) {
                loadingDialog.setMessage(getString(R.string.ebs_progress_submit_msg));
                loadingDialog.show();
            }

            if (msg.what == 5 && loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // Advances one page; the pager itself limits the index, so on the last page nothing
            // moves.
            if (msg.what == 6) {
                choiceViewPager.setCurrentItem(choiceViewPager.getCurrentItem() + 1);
            }

            super.handleMessage(msg);
        }
    };

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.ebs_question_list);
        // Only the first instance is kept, so a second copy opened later does not replace the
        // static reference.
        if (listActivity == null) {
            listActivity = this;
        }
        context = this;

        // A setup failure is printed and the activity is closed rather than left partly initialised.
        try {
            // Read before initView so the pager can be placed on this page once its adapter is
            // attached.
            question_count_temp = getIntent().getIntExtra("startAt", 0);
            logger.info("startAt ： " + question_count_temp);
            logger.info("Paper.Model is " + Paper.Model);
            initView();

            initBottomView();

            // Must come after initView, because each AnswerCardFragment created in initData takes
            // choiceViewPager.
            initData();
            initProgressDialog();
            questionListAdapter = new QuestionListAdapter(getSupportFragmentManager(), allItemList, choiceViewPager, typeList);
            choiceViewPager.setAdapter(questionListAdapter);

            choiceViewPager.setCurrentItem(question_count_temp);

            // The clock runs only while answering; in ANALYSIS mode its layout is hidden by
            // initView.
            if (Paper.Model == Paper.MODEL.ANSWER) {
                StartTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Binds the top bar and pager. The page listener is kept in qpc so onDestroy can remove the
     * same instance.
     */
    private void initView() {
        return_img = (ImageView) findViewById(R.id.return_icon);
        draft_img = (ImageView) findViewById(R.id.draft_icon);
        submit_img = (ImageView) findViewById(R.id.submit_icon);
        more_img = (ImageView) findViewById(R.id.more_icon);
        main_choice_view = findViewById(R.id.main_choice_view);
        timer = (Chronometer) findViewById(R.id.chronometer1);
        timer.setFormat("%m:%s");
        choiceViewPager = (ViewPager) findViewById(R.id.choiceViewPager);

        LinearLayout clockLayout = (LinearLayout) findViewById(R.id.clock_layout);

        // Review mode hides the draft, submit and more icons and the clock. INVISIBLE keeps their
        // space, so the bar layout does not shift.
        if (Paper.Model == Paper.MODEL.ANALYSIS) {
            draft_img.setVisibility(View.INVISIBLE);
            submit_img.setVisibility(View.INVISIBLE);
            more_img.setVisibility(View.INVISIBLE);
            clockLayout.setVisibility(View.INVISIBLE);
        }

        more_img.setOnClickListener(this);
        draft_img.setOnClickListener(this);
        return_img.setOnClickListener(this);
        qpc = new QuestionPageChangeListener();
        choiceViewPager.addOnPageChangeListener(qpc);
        submit_img.setOnClickListener(this);
    }

    /**
     * The previous label starts empty because the first page has nothing before it.
     */
    private void initBottomView() {
        rel_controller = (RelativeLayout) findViewById(R.id.rel_controller);
        tv_last_question = (TextView) findViewById(R.id.tv_last_question);
        tv_next_question = (TextView) findViewById(R.id.tv_next_question);
        tv_look_explain = (TextView) findViewById(R.id.tv_look_explain);
        tv_last_question.setText("");
        tv_last_question.setOnClickListener(this);
        tv_next_question.setOnClickListener(this);
        tv_look_explain.setOnClickListener(this);

    }

    /**
     * Chooses the bottom bar labels for a page. position must be a valid index into allItemList,
     * since it is read before any range check. Non-Question pages (answer cards) hide the bar.
     */
    public void setBottomViewStatus(int position) {
        int currentPos = position;
        int count = questionListAdapter.getCount();
        Object curObject = allItemList.get(currentPos);
        if (curObject instanceof Question) {
            // Questions of type 40 get an empty explain label; all other types show the normal
            // text.
            if (((Question) curObject).getType() == 40) {
                tv_look_explain.setText("");
            } else {
                tv_look_explain.setText(getString(R.string.ebs_look_explain));
            }

            rel_controller.setVisibility(View.VISIBLE);
            // Has a next page: the label becomes the card label if the next item is an answer
            // card, else the next-question text. Example: with items [Q, Q, Card], position 1
            // shows the card label.
            if (currentPos >= 0 && currentPos < (count - 1)) {
                Object nextFragment = allItemList.get(currentPos + 1);
                if (nextFragment instanceof AnswerCardFragment) {
                    tv_next_question.setText(getString(R.string.card));
                } else {
                    tv_next_question.setText(getString(R.string.ebs_next_question));
                }
            } else if (Paper.Model == Paper.MODEL.ANALYSIS && currentPos == (count - 1)) {
                tv_next_question.setText("");
            } else {
                rel_controller.setVisibility(View.GONE);
                return;
            }

            // Position 0 has no previous page, so its label is cleared. Otherwise it shows the
            // card label when the item before is an answer card, as on the first question of a
            // second group.
            if (currentPos > 0 && currentPos < (count)) {
                Object latFragment = allItemList.get(currentPos - 1);
                if (latFragment instanceof AnswerCardFragment) {
                    tv_last_question.setText(getString(R.string.card));
                } else {
                    tv_last_question.setText(getString(R.string.ebs_last_question));
                }
            } else {
                tv_last_question.setText("");
            }

        } else {
            rel_controller.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds both lists from Paper.questionGrps, in group order then question order. Example in
     * ANSWER mode: groups of 2 and 3 questions give [Q, Q, Card, Q, Q, Q, Card]. In ANALYSIS mode
     * the same groups give 5 plain questions.
     */
    public void initData() {
        // New list objects are created, not cleared in place, so an adapter built earlier keeps
        // its own copies; the handler's reload builds a new adapter for that reason.
        typeList = new ArrayList<String>();
        allItemList = new ArrayList<Object>();

        typeList.clear();
        allItemList.clear();
        for (int i = 0; i < Paper.questionGrps.size(); i++) {

            List<Question> questions = Paper.questionGrps.get(i).getQuestions();
            for (int j = 0; j < questions.size(); j++) {
                allItemList.add(questions.get(j));
                typeList.add(Paper.questionGrps.get(i).getName());
            }

            // One answer card page is added per group, including a group with no questions.
            if (Paper.Model == Paper.MODEL.ANSWER) {
                allItemList.add(new AnswerCardFragment(choiceViewPager));
                typeList.add("答题卡");
            }
        }
    }

    public void setViewPagerCurItem(int itemPos) {
        choiceViewPager.setCurrentItem(itemPos);
    }

    private void initProgressDialog() {
        loadingDialog = new LoadingDialog(context, getString(R.string.ebs_progress_read_msg));

    }

    /**
     * Counts answered and unanswered entries in Paper.answerCard and returns the all-complete text
     * or a message holding the unanswered count. An empty answer card counts as all complete,
     * since 0 done equals size 0.
     */
    public static String showQuestionToast(Context c) {
        int done = 0, undone = 0;
        for (int i = 0; i < Paper.answerCard.size(); i++) {
            if (Paper.answerCard.get(i).isAnswered) {
                done++;
            } else {
                undone++;
            }
        }

        String msg;
        if (done == Paper.answerCard.size()) {
            msg = c.getResources().getString(R.string.ebs_toast_all_question_complete);
        } else {
            msg = "还有" + undone + "道题目未完成";
        }

        return msg;
    }

    /**
     * Routes clicks by view id. The more and draft icons only show a toast; the previous and next
     * labels move the pager by one page.
     */
    @Override
    public void onClick(View v) {
        int id1 = v.getId();
        if (id1 == R.id.more_icon) {
            Tools.showToast(this, getString(R.string.ebs_developing_text));
        } else if (id1 == R.id.draft_icon) {
            Tools.showToast(this, getString(R.string.ebs_developing_text));
        } else if (id1 == R.id.return_icon) {
            finish();
        } else if (id1 == R.id.submit_icon) {
            // On the first tap this builds the pop-up; on later taps it dismisses the open one.
            // Either way it is then shown again at the top of the main view.
            getAnswerPopupWindow();
            Log.i(TAG, "submit_icon");
            Log.i(TAG, "submitAnswer");
            hideOrShowSubmitButton();
            Log.i(TAG, "submit_icon null");
            answerPopupWindow.showAtLocation(main_choice_view, Gravity.TOP, 0, 0);
        } else if (id1 == R.id.tv_last_question) {
            choiceViewPager.setCurrentItem(choiceViewPager.getCurrentItem() - 1);
        } else if (id1 == R.id.tv_next_question) {
            choiceViewPager.setCurrentItem(choiceViewPager.getCurrentItem() + 1);
        } else if (id1 == R.id.tv_look_explain) {
            // The explain toggle applies only when the current page is a QuestionFragment; answer
            // card pages ignore it.
            Fragment fragment = questionListAdapter.getCurrentFragment();
            if (fragment instanceof QuestionFragment) {
                ((QuestionFragment) fragment).showOrHideExplain();
            }
        }
    }

    /**
     * Builds the pop-up lazily on first use and keeps it for reuse. When it already exists, the
     * submit button visibility is refreshed and the window is dismissed before it is shown again.
     */
    private void getAnswerPopupWindow() {
        if (answerPopupWindow != null) {
            if (submitAnswer != null) {
                Log.i(TAG, "submitAnswer");
                hideOrShowSubmitButton();
            }
            answerPopupWindow.dismiss();
        } else {
            initAnswerPopupWindow();
        }
    }

    /**
     * Safe to call before the pop-up exists, as the handler does on reload.
     */
    public void answerPopupWindowDismiss() {
        if (answerPopupWindow != null) {
            answerPopupWindow.dismiss();
        }
    }

    /**
     * Order matters: the views must be inflated first so the grid, close and submit fields exist
     * before listeners are set, and the window is created last around the inflated view.
     */
    protected void initAnswerPopupWindow() {
        initAnswerCarPopViews();
        recordGridViewAdapter = new RecordGridViewAdapter(context);
        answercardRecords.setAdapter(recordGridViewAdapter);
        answercardRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                answerPopupWindowDismiss();

                // A grid cell maps to the answer card entry at the same index, whose abs field is
                // the pager index to open.
                choiceViewPager.setCurrentItem(Paper.answerCard.get(arg2).abs);
            }
        });

        close_card.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerPopupWindowDismiss();
            }
        });

        submitAnswer.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = showQuestionToast(QuestionListActivity.this);
                // The confirmation text is the unanswered-count message followed by the dialog
                // body string, and "submit_user_answer" is passed as the dialog's action tag.
                MyDialog dialog = new MyDialog(QuestionListActivity.this, getString(R.string.ebs_dialog_title), msg + getString(R.string.ebs_dialog_msg), null, "submit_user_answer");
            }
        });

        hideOrShowSubmitButton();

        createAnswerCardPop();
    }

    /**
     * Submitting is offered only in ANSWER mode; in any other mode the button is GONE.
     */
    private void hideOrShowSubmitButton() {
        if (Paper.Model == Paper.MODEL.ANSWER) {
            submitAnswer.setVisibility(View.VISIBLE);
        } else {
            submitAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the answer card layout without a parent and fills its title from Paper.paperTitle.
     */
    private void initAnswerCarPopViews() {
        answerPopupWindowView = this.getLayoutInflater().inflate(R.layout.ebs_pop_answercard, null, false);
        TextView paperName = (TextView) answerPopupWindowView.findViewById(R.id.title_test_card);
        answercardRecords = (GridView) answerPopupWindowView.findViewById(R.id.answercard_records);
        close_card = (ImageView) answerPopupWindowView.findViewById(R.id.close_card);
        submitAnswer = (Button) answerPopupWindowView.findViewById(R.id.pop_submit_card);

        paperName.setText(Paper.paperTitle);
    }

    /**
     * The pop-up fills the screen. It is focusable and dismisses on outside touches, with a
     * transparent background drawable set.
     */
    private void createAnswerCardPop() {
        answerPopupWindow = new PopupWindow(answerPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        answerPopupWindow.setAnimationStyle(R.style.AnimationFadeTopBottom); // 设置动画效果
        answerPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.ftransparent));
        answerPopupWindow.setFocusable(true);
        answerPopupWindow.setTouchable(true);
        answerPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Resets the base to now, so the clock starts counting from zero on each call.
     */
    public void StartTimer() {
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }

    /**
     * Stops the clock and returns the elapsed text as it is currently shown.
     */
    public CharSequence StopTimer() {
        timer.stop();
        return timer.getText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paper.isShowLookExplain decides whether the explain control appears at all; it is
        // checked again on every resume.
        if (Paper.isShowLookExplain) {
            tv_look_explain.setVisibility(View.VISIBLE);
        } else {
            tv_look_explain.setVisibility(View.GONE);
        }

        // On the last item the bar is hidden, except in ANALYSIS mode where it is set as on page
        // selection. Otherwise reading currentPos + 1 is in range because
        // currentPos < count - 1.
        int currentPos = choiceViewPager.getCurrentItem();
        if (currentPos < (questionListAdapter.getCount() - 1)) {
            Object obj = allItemList.get(currentPos);
            if (obj instanceof Question) {
                if (((Question) obj).getType() == 40) {
                    tv_look_explain.setText("");
                } else {
                    tv_look_explain.setText(getString(R.string.ebs_look_explain));
                }
            }

            Object nextFragment = allItemList.get(currentPos + 1);
            if (nextFragment instanceof AnswerCardFragment) {
                tv_next_question.setText(getString(R.string.card));
            } else {
                tv_next_question.setText(getString(R.string.ebs_next_question));
            }
        } else if (Paper.Model == Paper.MODEL.ANALYSIS && currentPos == (questionListAdapter.getCount() - 1)) {
            setBottomViewStatus(currentPos);
        } else {
            rel_controller.setVisibility(View.GONE);
        }
    }

    /**
     * The loading dialog is dismissed so it does not stay attached to a paused window.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The page listener is removed and the static and list references are dropped so the finished
     * activity is not kept reachable.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (choiceViewPager != null) {
            choiceViewPager.removeOnPageChangeListener(qpc);
        }

        // Cleared unconditionally, even if listActivity was still pointing to another instance.
        listActivity = null;
        allItemList = null;
        loadingDialog = null;
    }

    /**
     * Only page selection acts: it calls setBottomViewStatus. Scroll callbacks are left empty.
     */
    private class QuestionPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setBottomViewStatus(position);
        }
    }
}
