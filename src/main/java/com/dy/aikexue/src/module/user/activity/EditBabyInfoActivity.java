/*
 * Lets the user edit a child's gender, birthday and nickname, then saves them to the server. The
 * starting values come from the PersonBean extra, and the activity keeps the current choices in
 * mGender, mBirthday and mNickname. Clicks open a date dialog, a nickname dialog or flip the
 * gender. The save button first checks all three fields, then sends them with the SSO token
 * through ObsSaveBabyInfo. On the first resume, the three left/right row pairs and the save
 * button, hidden in initView, slide in one after another.
 */
package com.dy.aikexue.src.module.user.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.anim.AnimatorAction;
import com.aldeza.anim.AnimatorAgent;
import com.aldeza.anim.AnimatorHelper;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ScreenUtil;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.bean.GetInfoInGame;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditBabyInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String VALUE_BEAN = "bean";

    private static final long ANIMATOR_TIME = 200L;
    /**
     * Used both to show a stored birthday and to parse the date the user picks, so the shown text
     * and mBirthday stay in the same format.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

    private TextView mTvMan;
    private TextView mTvGrid;
    private TextView mTvBirthday;
    private TextView mTvNickname;
    private Button mBtSave;

    private View mLeftLayout1;
    private View mLeftLayout2;
    private View mLeftLayout3;
    private View mRightLayout1;
    private View mRightLayout2;
    private View mRightLayout3;

    private DatePickerDialog mBirthdayDialog;
    private AlertDialog mNicknameDialog;
    private EditText mEdNickname;
    private HttpDataGet mSaveInfoDataGet;

    @BundleBind(VALUE_BEAN)
    private GetInfoInGame.DataBean.PersonBean mBean;
    private String mGender = "BOY";
    /**
     * Milliseconds since the epoch; 0 means no birthday is chosen yet, and jumpData rejects it.
     */
    private long mBirthday;
    private String mNickname = "";
    /**
     * Makes sure the entry animation runs only once, not on every return to the screen.
     */
    private boolean mIsFirstResume = true;

    public static Intent getJumpIntent(Context context, GetInfoInGame.DataBean.PersonBean bean){
        Intent intent = new Intent(context, EditBabyInfoActivity.class);
        intent.putExtra(VALUE_BEAN, bean);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_edit_bady_info);
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mIsFirstResume){
            mIsFirstResume = false;
            // The delay puts the animation after the first layout pass, when the hidden rows can
            // be animated from their off-screen start.
            new Handler().postDelayed(()-> startInAnimator(), ANIMATOR_TIME);
        }
    }

    public String getGender() {
        return mGender;
    }

    public long getBirthday() {
        return mBirthday;
    }

    public String getNickname() {
        return mNickname;
    }

    private void initView(){
        mTvMan = (TextView) findViewById(R.id.tvMan);
        mTvGrid = (TextView) findViewById(R.id.tvGrid);
        mTvBirthday = (TextView) findViewById(R.id.tvBirthday);
        mTvNickname = (TextView) findViewById(R.id.tvNickname);
        mBtSave = (Button) findViewById(R.id.btSave);
        mLeftLayout1 = findViewById(R.id.leftLayout1);
        mLeftLayout2 = findViewById(R.id.leftLayout2);
        mLeftLayout3 = findViewById(R.id.leftLayout3);
        mRightLayout1 = findViewById(R.id.rightLayout1);
        mRightLayout2 = findViewById(R.id.rightLayout2);
        mRightLayout3 = findViewById(R.id.rightLayout3);
        // Every row and the button start hidden; the listeners in startInAnimator and getAnimator
        // make them visible when their animation starts.
        mLeftLayout1.setVisibility(View.GONE);
        mLeftLayout2.setVisibility(View.GONE);
        mLeftLayout3.setVisibility(View.GONE);
        mRightLayout1.setVisibility(View.GONE);
        mRightLayout2.setVisibility(View.GONE);
        mRightLayout3.setVisibility(View.GONE);
        mBtSave.setVisibility(View.INVISIBLE);
    }

    private void initListener(){
        mTvGrid.setOnClickListener(this);
        mTvMan.setOnClickListener(this);
        mTvBirthday.setOnClickListener(this);
        mBtSave.setOnClickListener(this);
        mTvNickname.setOnClickListener(this);
    }

    private void initData(){
        if(mBean != null){
            mBirthday = mBean.getBirthday();
            // A null name becomes "" and an empty gender becomes "BOY", so the later equals and
            // isEmpty calls always get a non-null value.
            mNickname = mBean.getBabyName() == null ? "" : mBean.getBabyName();
            mGender = TextUtils.isEmpty(mBean.getGender()) ? "BOY" : mBean.getGender();
        }
        if(mGender.equals("GIRL")){
            // Goes through onClick to checkGender, so the girl choice is set by the same
            // enabled-state toggle a user click would use.
            mTvGrid.performClick();
        }
        if(mBirthday != 0){
            // Example: a stored value of a midnight timestamp is shown as text in yyyy-MM-dd form,
            // such as "2015-03-07".
            mTvBirthday.setText(mFormat.format(new Date(mBirthday)));
        }
        if(!TextUtils.isEmpty(mNickname)){
            mTvNickname.setText(mNickname);
        }
    }

    private void saveBabyInfo(){
       if(jumpData()){
           // The birthday is sent as its millisecond value in string form, so 0 is never sent
           // because jumpData blocks it.
           mSaveInfoDataGet = AKXApiServer.api().saveBabyInfo(
                   SSO.getToken(),
                   mGender,
                   "" + mBirthday,
                   mNickname);
           mSaveInfoDataGet.register(new ObsSaveBabyInfo());
           mSaveInfoDataGet.execute();

       }
    }

    /**
     * Checks gender, then birthday, then nickname, and shows a snackbar only for the first missing
     * one; returns true only when all three are set.
     */
    private boolean jumpData(){
        boolean flag;
        if(TextUtils.isEmpty(mGender)){
            showSnackBarShort(getString(R.string.rcp_baby_select_baby_gender));
            flag = false;
        }
        else if(mBirthday == 0){
            showSnackBarShort(getString(R.string.rcp_baby_select_birthday));
            flag = false;
        }
        else if(TextUtils.isEmpty(mNickname)){
            showSnackBarShort(getString(R.string.rcp_baby_select_nickname));
            flag = false;
        }
        else{
            flag = true;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Both gender views call the same toggle, so a click on either one flips the choice.
        if(viewId ==R.id.tvMan){
            checkGender();
        }
        else if(viewId ==R.id.tvGrid){
            checkGender();
        }
        else if(viewId ==R.id.tvBirthday){
            showDateDialog();
        }
        else if(viewId ==R.id.tvNickname){
            showNicknameDialog();
        }
        else if(viewId ==R.id.btSave){
            saveBabyInfo();
        }
    }

    private void checkGender(){
        // Uses the enabled state of the man view as the current choice: if it is enabled, it
        // becomes disabled and gender is "BOY"; otherwise the girl view is disabled and gender is
        // "GIRL". The disabled view is the selected one.
        if(mTvMan.isEnabled()){
            mTvMan.setEnabled(false);
            mTvGrid.setEnabled(true);
            mGender = "BOY";
        }
        else{
            mTvMan.setEnabled(true);
            mTvGrid.setEnabled(false);
            mGender = "GIRL";
        }
    }

    @SuppressLint("RestrictedApi")
    private void showNicknameDialog(){
        // The dialog and its EditText are built once and reused; only the text and the cursor are
        // reset on each show.
        if(mNicknameDialog == null){
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            mEdNickname = new EditText(this);
            mEdNickname.setId(R.id.baby_input_name_id);
            // Caps input at 12 characters, which is why the selection below is clamped to 12.
            mEdNickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            mEdNickname.setHintTextColor(getResources().getColor(R.color.common_color_three));
            mEdNickname.setTextColor(getResources().getColor(R.color.common_color_one));
            mEdNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.common_font_size_three));
            mEdNickname.setHint(getString(R.string.rcp_baby_input_nickname));
            build.setView(mEdNickname,ScreenUtil.dip2px(this,20),ScreenUtil.dip2px(this,20),ScreenUtil.dip2px(this,20),0);
            build.setPositiveButton(getString(R.string.rcp_confirm), (dialog, which) -> {
                String s = mEdNickname.getText().toString();
                s = s.trim();
                // The trimmed text replaces mNickname only on confirm; cancel leaves the previous
                // nickname unchanged.
                mNickname = s;
                mTvNickname.setText(mNickname);
            });
            build.setNegativeButton(getString(R.string.rcp_cancel),null);
            build.setTitle(getString(R.string.rcp_edit));
            mNicknameDialog = build.create();
        }
        mNickname = mNickname == null ? "" : mNickname;
        mEdNickname.setText(mNickname);
        // Puts the cursor at the end of the text, never past the 12 characters the filter allows.
        mEdNickname.setSelection(mNickname.length() >= 12 ? 12 : mNickname.length());
        mNicknameDialog.show();
    }

    private void showDateDialog(){
        if(mBirthdayDialog == null){
            Calendar calendar = Calendar.getInstance();
            // With no birthday set, the picker opens in the year eight years before now; a stored
            // birthday then moves it to that date.
            mBirthdayDialog = new DatePickerDialog(
                    this,
                    new MDatePickListener(),
                    calendar.get(Calendar.YEAR) - 8, 1, 1);
            if(mBirthday != 0){
                calendar.setTime(new Date(mBirthday));
                mBirthdayDialog.getDatePicker().updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
            }
            // The range runs from the epoch (0) to the current time, so a future birthday cannot
            // be picked.
            mBirthdayDialog.getDatePicker().setMinDate(0);
            mBirthdayDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        mBirthdayDialog.show();

    }

    private void startInAnimator(){
        // The save button rises 50dp into place and is made visible when its animation starts.
        AnimatorAction btAnimator = AnimatorHelper
                .build()
                .moveToY(mBtSave,
                        ScreenUtil.dip2px(this,50),
                        0,
                        ANIMATOR_TIME);
        btAnimator.setAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mBtSave.setVisibility(View.VISIBLE);
            }
        });
        // Each after() nests the next step, so the rows come in as pair 1, pair 2, pair 3, then
        // the button, each step taking ANIMATOR_TIME.
        getAnimator(mLeftLayout1, mRightLayout1)
                .after(getAnimator(mLeftLayout2, mRightLayout2)
                        .after(getAnimator(mLeftLayout3, mRightLayout3)
                                .after(btAnimator)))
                .start();
    }

    private AnimatorAction getAnimator(View leftView, View rightView){
        AnimatorAgent build = AnimatorHelper.build();
        // Half the screen width is the starting offset: for a 1080px screen, the left view starts
        // at -540px and the right view at +540px, and both slide to 0 while fading from 0 to 1.
        int width = ScreenUtil.getScreenWidth(this) / 2;
        AnimatorAction ani = build.moveToX(leftView, -width, 0, ANIMATOR_TIME)
                .with(
                        build.moveToX(rightView, width, 0, ANIMATOR_TIME)
                .with(build.alpha(rightView, 0f, 1f, ANIMATOR_TIME))
                )
                .with(
                        build.alpha(leftView, 0f, 1f, ANIMATOR_TIME)
                );
        ani.setAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                leftView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.VISIBLE);
            }
        });
        return ani;
    }

    //保存
    class ObsSaveBabyInfo extends ObserverAdapter<CommonBean> {

        @Override
        public void onBegin() {
            super.onBegin();
            showLoading();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideLoadingDialog();
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            // After the snackbar, a HandleMsg mark is sent with the saved nickname, gender and
            // birthday, and the screen closes 700ms later so the message can be seen first.
            showSnackBarShort(getString(R.string.rcp_save_success));
            HandleMsg.handleMark("saveInfoSuccess2017.11.3",mNickname,mGender,mBirthday+"");
            new Handler().postDelayed(()-> EditBabyInfoActivity.this.finish(), 700);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            showSnackBarShort(getString(R.string.rcp_save_error));
        }
    }

    //日历界面
    class MDatePickListener implements DatePickerDialog.OnDateSetListener{

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The month from the picker is zero-based, so year 2015, month 2, day 7 gives
            // "2015-3-7". The lenient parse of mFormat accepts single digits and gives local
            // midnight of that day.
            String text = year + "-" + (month + 1) + "-" + dayOfMonth;
            mTvBirthday.setText(text);
            try {
                // If parsing fails, the label already shows the new text but mBirthday keeps its
                // old value, and the exception is only printed.
                mBirthday = mFormat.parse(text).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


}
