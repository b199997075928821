/*
 * Shows the signed-in user's personal center: name, current role (teacher or student),
 * teacher-certification status, and entries to profile, orders, certification and logout. Each
 * time the activity resumes, the certification status is read from the attrs JSON of the locally
 * stored user record. It may then be refreshed from the server, whose reply is written back
 * through DataHelper in the same attrs format. Role switching and logout write flags through
 * SpUtil and restart MainActivity in a cleared task, so the new role starts from a fresh back
 * stack. A hidden swipe gesture on the root layout opens ConfigSettingActivity.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.UserInfoChange;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.im.ImSrv;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.activity.AuthActivity;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;
import com.dy.sso.view.LogoutListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterActivity extends BaseActivity implements View.OnClickListener {

    private Button btnCancel;
    private ImageView imgBack;
    private RelativeLayout rltMe;
    private RelativeLayout rltSetting;
    private RelativeLayout rltChange;
    private TextView tvChange;
    private ImageView imgChange;
    private RelativeLayout rltOrder;
    private LinearLayout llt_parent;
    /**
     * Swipe-gesture state shared by the touch listener: raw Y of the last press, time in ms of the
     * last counted swipe, and how many swipes are in the current burst.
     */
    private float lastDowny;
    private long lastScrollTime;
    private int scrollCount;
    private org.cny.awf.view.ImageView imgHead;
    private TextView tvName;
    private RelativeLayout rltToBeTeacher;
    private ImageView imgUserIcon;
    private TextView tvStatus;
    private UserInfo info = null;
    /**
     * Read by changeToTeacher as the certification gate for users who are neither teacher nor help
     * teacher.
     */
    public boolean isPassed = false;
    /**
     * Certification status code, one of the four values labeled in getStatusOfTeacher; starts at 1
     * and keeps its previous value when no attrs are stored.
     */
    public int IsTeacherStatus = 1;
    private UserInfoChange userInfoChange;
    DataHelper dataHelper;
    /**
     * Parsed from the user's attrs, either local or from the server, and handed to AuthActivity
     * when the status row is tapped.
     */
    private AuthActivity.KXAuthInfo authInfo;
    /**
     * Created anew for each server request and dismissed in both the success and error callbacks.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        dataHelper = new DataHelper(this);
        initView();
        scrollCount = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status is recomputed every time the activity returns to the foreground, not only at
        // creation.
        getStatusOfTeacher();
    }

    /**
     * Resolves and displays the certification status in order: local attrs, hiding the
     * certification row for help teachers, an optional server refresh, then the label for the
     * current code.
     */
    public void getStatusOfTeacher() {
        // attrs holds the user object serialized as JSON, the same string getIsTeacherStatus
        // stores after a server reply.
        String attr = dataHelper.GetUsrInfo().getAttrs();
        if (attr != null) {
            try {
                authInfo = LoginActivity.getSubmitAuthInfo(new JSONObject(attr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IsTeacherStatus = authInfo.getAuthStatus();
        }
        Log.i("tag", IsTeacherStatus + "---IsTeacherStatus");
        // Help teachers can switch to the teacher role without certification (see
        // changeToTeacher), so the certification row is hidden for them.
        if (SpUtil.isHelpTeacher(this)) {
            rltToBeTeacher.setVisibility(View.GONE);
        }
        // The server is queried only for a non-teacher whose local status is not 3. The request is
        // asynchronous: it updates IsTeacherStatus and authInfo later, while the switch below uses
        // the value held now; a passed result also sets the label and isPassed when it arrives.
        if (!SpUtil.isTeacher(this) && IsTeacherStatus != 3) {
            getIsTeacherStatus();
        } else {
            // An account already flagged as teacher is shown as passed whatever status is stored
            // locally.
            IsTeacherStatus = 3;
        }
        // 1: not submitted, 2: under review, 3: passed, 4: rejected
        switch (IsTeacherStatus) {
            case 1:
                tvStatus.setText("未提交审核");
                break;
            case 2:
                tvStatus.setText("审核中...");
                break;
            case 3:
                tvStatus.setText("审核通过");
                // isPassed is set here or by a passed server result and never cleared, so once status 3 is seen,
                // changeToTeacher allows the switch for the life of this activity.
                isPassed = true;
                break;
            case 4:
                tvStatus.setText("审核未通过");
                break;
        }
    }

    /**
     * Binds the views, registers click listeners, and fills in the role row, the name and the
     * swipe gesture.
     */
    private void initView() {
        imgHead = (org.cny.awf.view.ImageView) findViewById(R.id.img_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        rltMe = (RelativeLayout) findViewById(R.id.rlt_me);
        rltSetting = (RelativeLayout) findViewById(R.id.rlt_setting);
        imgBack = (ImageView) findViewById(R.id.img_back);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        rltChange = (RelativeLayout) findViewById(R.id.rlt_change);
        tvChange = (TextView) findViewById(R.id.tv_change);
        imgChange = (ImageView) findViewById(R.id.img_change);
        rltOrder = (RelativeLayout) findViewById(R.id.rlt_order);
        llt_parent = (LinearLayout) findViewById(R.id.llt_parent);
        rltToBeTeacher = (RelativeLayout) findViewById(R.id.rlt_teacher_status);
        imgUserIcon = (ImageView) findViewById(R.id.img_user_photo);
        tvStatus = (TextView) findViewById(R.id.tv_status);

        btnCancel.setOnClickListener(this);
        rltMe.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        rltChange.setOnClickListener(this);
        rltOrder.setOnClickListener(this);
        rltToBeTeacher.setOnClickListener(this);

        // A 60 dp radius is converted to pixels for the rounded avatar.
        imgHead.setRoundCorner(ViewUtil.dip2px(this, 60));
        imgHead.setImageResource(R.drawable.default_portrait);

        // The role row shows the role currently in use; tapping it switches to the other one in
        // onClick.
        if (SpUtil.isLoginByTeacher(this)) {
            imgChange.setImageResource(R.drawable.ic_teacher);
            tvChange.setText("老师身份");
        } else {
            imgChange.setImageResource(R.drawable.ic_student);
            tvChange.setText("学生身份");
        }

        // If reading the SSO user data throws, the exception is only printed and the name keeps
        // its layout text.
        try {
            tvName.setText(" " + Dysso.getUsrDataObj().getUsr());
        } catch (Exception e) {
            e.printStackTrace();

        }

        // more than four downward swipes in quick succession open the config settings
        llt_parent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A press resets the burst if more than 500 ms have passed since the last counted
                // swipe. Returning true here is what lets the view receive the matching ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastDowny = event.getRawY();
                    if (System.currentTimeMillis() - lastScrollTime > 500) {
                        scrollCount = 0;
                    }
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release more than 30 px below its press counts as one downward swipe. For
                    // example, five such swipes, each pressed within 500 ms of the previous
                    // release, bring scrollCount to 5 and open the settings.
                    if (event.getRawY() - lastDowny > 30) {
                        scrollCount++;
                        lastScrollTime = System.currentTimeMillis();
                        if (scrollCount > 4) {
                            Intent intent = new Intent(PersonCenterActivity.this, ConfigSettingActivity.class);
                            startActivity(intent);
                            // scrollCount is not cleared here; it resets at the next press that
                            // comes more than 500 ms after the last swipe.
                            return false;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. The rlt_id branch does nothing.
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.rlt_me) {
            Intent intent = new Intent(PersonCenterActivity.this, PersonDataActivity.class);
            startActivity(intent);
        } else if (id == R.id.rlt_id) {
        } else if (id == R.id.rlt_setting) {
            ToastUtil.toastShort("跳转到我的设置页面咯");
        } else if (id == R.id.rlt_change) {
            if (SpUtil.isLoginByTeacher(this)) {
                changeToStudent();
            } else {
                changeToTeacher();
            }
        } else if (id == R.id.btn_cancel) {
            // The logout listener ignores its result, so the IM logout, the role flags being
            // cleared and the restart all happen whether or not SSO logout succeeds.
            Dysso.createInstance(PersonCenterActivity.this).logout(new LogoutListener() {
                @Override
                public void onLogout(String errMsg) {
                }
            });
            ImSrv.logout(PersonCenterActivity.this);
            SpUtil.setIsTeacher(PersonCenterActivity.this, false);
            SpUtil.setIsLoginByTeacher(PersonCenterActivity.this, false);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, including this
            // one, so Back cannot return to screens of the old session.
            Intent changeIntent = new Intent(PersonCenterActivity.this, MainActivity.class);
            changeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            changeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(changeIntent);
        } else if (id == R.id.rlt_order) {
            Intent intent = new Intent(this, OrderCenterActivity.class);
            startActivity(intent);
        } else if (id == R.id.rlt_teacher_status) {
            Intent intentAuth = new Intent(PersonCenterActivity.this, AuthActivity.class);
            // Passes the status and authInfo as they are at tap time. A server reply still in
            // flight is not reflected.
            intentAuth.putExtra("authStatus", IsTeacherStatus);
            intentAuth.putExtra("authInfo", authInfo);
            startActivity(intentAuth);
        }
    }

    /**
     * 切换到学生身份
     */
    private void changeToStudent() {
        // Only the login-as-teacher flag is cleared; the teacher flag stays, so switching back
        // later needs no new check.
        SpUtil.setIsLoginByTeacher(this, false);
        Intent changeIntent = new Intent(this, MainActivity.class);
        changeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        changeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(changeIntent);
    }

    /**
     * 切换到老师身份
     */
    private void changeToTeacher() {
        // Checks run in order and the first match wins: valid session, already teacher, help
        // teacher, certification passed. The last two also set the teacher flag permanently, and
        // every other case clears it.
        if (!Dysso.createInstance(this).isSessionValid()) {
            ToastUtil.toastShort("请先登录");
            return;
        }

        if (SpUtil.isTeacher(this)) {
            SpUtil.setIsLoginByTeacher(this, true);
            Intent changeIntent = new Intent(this, MainActivity.class);
            changeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            changeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(changeIntent);
        } else if (SpUtil.isHelpTeacher(this)) {
            SpUtil.setIsTeacher(this, true);
            SpUtil.setIsLoginByTeacher(this, true);
            Intent changeIntent = new Intent(getApplicationContext(), MainActivity.class);
            changeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            changeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(changeIntent);
        } else if (isPassed) {
            SpUtil.setIsTeacher(this, true);
            SpUtil.setIsLoginByTeacher(this, true);
            Intent changeIntent = new Intent(getApplicationContext(), MainActivity.class);
            changeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            changeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(changeIntent);
        } else {
            SpUtil.setIsTeacher(this, false);
            ToastUtil.toastShort("还没实名认证喔~");
        }
    }

    /**
     * 获取是否是老师
     */
    public void getIsTeacherStatus() {
        // Fetches the user from the server, updates the certification status, help-teacher flag
        // and stored user, and dismisses the dialog in both callbacks.
        loadingDialog = new LoadingDialog(this, "正在切换..", true);
        Log.i("http---", Config.getSrvAddr() + "/usr/orgMgr/uInfo");
        H.doGet(this, Config.getSrvAddr() + "/usr/orgMgr/uInfo?token=" + Dysso.getToken(),
                new HCallback.HCacheCallback() {


                    @Override
                    public void onSuccess(CBase db, HResp hResp, String resp) throws Exception {
                        loadingDialog.dismiss();
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonOject = new JSONObject(resp);
                            int code = jsonOject.getInt("code");

                            // Only code 0 is treated as success. Any other code just shows a
                            // server-error toast and leaves local state unchanged.
                            if (code == 0) {
                                userInfoChange = new UserInfoChange();
                                userInfoChange = gson.fromJson(resp, new TypeToken<UserInfoChange>() {
                                }.getType());
                                info = new UserInfo();
                                info.setUserId(userInfoChange.getData().getUser().getTid());
                                info.setToken(Dysso.getToken());
                                // The user object is serialized back to JSON, both for storage and
                                // to feed getSubmitAuthInfo, so local and server data go through
                                // the same parser.
                                info.setAttrs(gson.toJson(userInfoChange.getData().getUser()));
                                JSONObject usr = new JSONObject(info.getAttrs());

                                SpUtil.setIsHelpTeacher(PersonCenterActivity.this, userInfoChange.getData().getUser().isHelpTeacher());

                                authInfo = LoginActivity.getSubmitAuthInfo(usr);
                                IsTeacherStatus = authInfo.getAuthStatus();
                                // Only a passed result updates the label and isPassed here. Other
                                // codes change IsTeacherStatus, but the label waits for the next
                                // getStatusOfTeacher.
                                if (IsTeacherStatus == 3) {
                                    tvStatus.setText("审核通过");
                                    isPassed = true;
                                }

                                Log.i("tag", "LoginActivity.getSubmitAuthInfo(usr)-----" + authInfo.getAuthStatus() + authInfo.getName());

                                // Saving comes last, so any exception thrown earlier in parsing
                                // skips it; the catch only prints the exception.
                                dataHelper.SaveUserInfo(info);
                            } else {
                                ToastUtil.toastShort("服务器异常~");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(CBase db, String msg, Throwable le) throws Exception {
                        // On a request error, the message from the HTTP layer is shown as-is.
                        loadingDialog.dismiss();
                        ToastUtil.toastShort(msg);
                    }
                });
    }
}
