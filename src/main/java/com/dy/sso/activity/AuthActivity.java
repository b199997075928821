/*
 * Runs a teacher certification form whose look and behaviour depend on a status number passed in
 * the starting Intent: 1 (never certified) and 4 (failed) leave the four fields editable and make
 * the button submit, while 2 (in progress) and 3 (succeeded) lock the fields and make the button
 * close the page. Submitting checks name, subject, grade and contact in that order, then sends
 * them with the login token as a GET request. When the response code is 0, a second sync request
 * follows, and it is repeated until the counter syncAuthNumber reaches 2. After that the success
 * screen opens. The loading dialog stays shared across both requests and is dismissed by whichever
 * callback finishes the flow.
 */
package com.dy.sso.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.CTextView;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import java.io.Serializable;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户认证
 */
public class AuthActivity extends BaseActivity implements View.OnClickListener {

    // datas
    public static final String AUTHSTATUS = "authStatus";
    /**
     * Intent extra key for a Serializable KXAuthInfo whose lists pre-fill the form fields.
     */
    public static final String KXAUTHINFO = "authInfo";

    // vars
    private int authStatus = 1; // 1. 从未认证过 / 2. 认证中 / 3. 认证成功 / 4. 认证失败
    /**
     * Counts sync requests that were dispatched without throwing; SyncAuthToRcpCallBack stops
     * retrying once this reaches 2.
     */
    private int syncAuthNumber = 0;
    /**
     * Created on the first submit and reused for later submits.
     */
    private AuthCallBack authCallBack;

    // views
    private EditText et_name, et_subject, et_grade, et_contact;
    private CTextView tv_read_protocol_text;
    private Button btn_submit;

    // 加载
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth);

        // initViews must run before initDatas, because initDatas writes into the EditTexts and the
        // button that initViews looks up.
        initTitleBar();
        initViews();
        initDatas();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title_text);
        tv_title.setText(getString(R.string.auth_tv_teacher_auth));

        findViewById(R.id.backLogin).setOnClickListener(this);
    }

    private void initViews() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_subject = (EditText) findViewById(R.id.et_subject);
        et_grade = (EditText) findViewById(R.id.et_grade);
        et_contact = (EditText) findViewById(R.id.et_contact);

        tv_read_protocol_text = (CTextView) findViewById(R.id.tv_read_protocol_text);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    private void initDatas() {
        // Defaults to 1 (editable, submit) when the extra is absent; a value outside 1 to 4
        // matches no switch case, so the fields, button and text keep their layout defaults.
        authStatus = getIntent().getIntExtra(AUTHSTATUS, 1);
        // Only the first element of each list is shown; a null or empty list leaves that field
        // blank.
        KXAuthInfo authInfo = (KXAuthInfo) getIntent().getSerializableExtra(KXAUTHINFO);
        if (authInfo != null) {
            if (authInfo.getName() != null && authInfo.getName().size() > 0) {
                et_name.setText(authInfo.getName().get(0));
            }
            if (authInfo.getSubject() != null && authInfo.getSubject().size() > 0) {
                et_subject.setText(authInfo.getSubject().get(0));
            }
            if (authInfo.getGrade() != null && authInfo.getGrade().size() > 0) {
                et_grade.setText(authInfo.getGrade().get(0));
            }
            if (authInfo.getContact() != null && authInfo.getContact().size() > 0) {
                et_contact.setText(authInfo.getContact().get(0));
            }
        }

        // 根据状态显示不同的内容
        switch (authStatus) {
            // 从未认证过(可以更新)
            case 1:
                // 编辑框可以编辑
                setEditTextEnable(true);

                // 提交按钮设置提交逻辑
                btn_submit.setText(getString(R.string.auth_btn_submit));

                // 认证须知设置协议逻辑
                tv_read_protocol_text.setTextSpan(
                        getString(R.string.auth_tv_explain),
                        "云平台用户协议",
                        new SpanClick(getResources().getColor(R.color.green), true),
                        18
                );
                break;

            // 认证中(禁止修改)
            case 2:
                // 编辑框禁止编辑
                setEditTextEnable(false);

                // 提交按钮设置认证中的逻辑
                btn_submit.setText(getString(R.string.auth_btn_return_mine));

                // 认证须知设置认证逻辑
                Drawable authingDrawable = getResources().getDrawable(R.drawable.img_authing);
                // The icon sits to the left of the notice text, which is replaced by the status
                // message.
                setAuthDrawable(authingDrawable);
                tv_read_protocol_text.setText(getString(R.string.auth_tv_submit_authing));
                break;

            // 认证成功(禁止修改)
            case 3:
                // 编辑框禁止编辑
                setEditTextEnable(false);

                // 提交按钮设置认证成功的逻辑
                btn_submit.setText(getString(R.string.auth_btn_return_mine));

                // 认证须知设置认证成功的逻辑
                Drawable drawableSuccess = getResources().getDrawable(R.drawable.img_authing_ok);
                setAuthDrawable(drawableSuccess);
                tv_read_protocol_text.setText(getString(R.string.auth_tv_auth_success));
                break;

            // 认证失败(可以重新申请认证)
            case 4:
                // 编辑框设置可以编辑
                setEditTextEnable(true);

                // 提交按钮设置成重新认证的逻辑
                btn_submit.setText(getString(R.string.auth_btn_submit_reauth));

                // 认证须知设置成重新认证的逻辑
                Drawable drawableFailed = getResources().getDrawable(R.drawable.img_auth_failed);
                setAuthDrawable(drawableFailed);
                tv_read_protocol_text.setText(getString(R.string.auth_tv_auth_failed));
                break;
        }
    }

    /**
     * 设置认证转态的图标
     *
     * @param drawable 转态图标
     */
    private void setAuthDrawable(Drawable drawable) {
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set here
        // to the drawable's minimum size; without this the icon can render with empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_read_protocol_text.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 设置编辑框是否可以编辑
     *
     * @param isEnable true 可编辑 / false 不可编辑
     */
    private void setEditTextEnable(boolean isEnable) {
        // All four fields change together; there is no per-field state.
        et_name.setEnabled(isEnable);
        et_subject.setEnabled(isEnable);
        et_grade.setEnabled(isEnable);
        et_contact.setEnabled(isEnable);
    }

    /**
     * Lazily creates a single dialog that is reused for every submit.
     */
    private void initLoading() {
        if (loading == null) {
            loading = new LoadingDialog(this, "正在提交您的信息，请稍后...");
        }
    }

    /**
     * Safe to call repeatedly or before any dialog exists, which the error paths and both
     * callbacks rely on.
     */
    private void cancelLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Button behaviour follows the same status number as initDatas: 1 and 4 validate and
        // submit, 2 and 3 close the page, and any other value makes the button do nothing.
        int id = v.getId();
        // 提交按钮
        if (id == R.id.btn_submit) {
            // 点击提交按钮，根据提交按钮的状态判断接下来要执行的操作
            switch (authStatus) {
                // 从未认证过(可以更新) 点击进行提交操作
                case 1:
                    assertEditText();
                    break;

                // 认证中(禁止修改) 点击关闭页面
                case 2:
                    finish();
                    break;

                // 认证成功(禁止修改) 点击关闭页面
                case 3:
                    finish();
                    break;

                // 认证失败(可以重新申请认证) 点击进行重新认证
                case 4:
                    assertEditText();
                    break;
            }
        } else if (id == R.id.backLogin) {
            // 返回按钮
            finish();
        }
    }

    /**
     * 检查用户输入
     */
    private void assertEditText() {
        // Called before validation so that loading is non-null when loading.show() runs after the
        // request is sent.
        initLoading();
        // 检测用户姓名 是否为空
        String name = et_name.getText().toString();
        // Checks stop at the first failing field and toast that field's hint, so only one message
        // appears per click.
        if (isStringNotNull(name)) {
            // 检测所教科目
            String subject = et_subject.getText().toString();
            if (isStringNotNull(subject)) {
                // 检测所教年级
                String grade = et_grade.getText().toString();
                if (isStringNotNull(grade)) {
                    // 检测联系电话
                    String contact = et_contact.getText().toString();
                    // The contact must be non-empty and also accepted by Tools.isRightMobilePhoe;
                    // both failures show the same toast.
                    if (isStringNotNull(contact) && Tools.isRightMobilePhoe(contact)) {
                        try {
                            if (authCallBack == null) {
                                authCallBack = new AuthCallBack();
                            }
                            // Any exception while building the URL (including reading the token)
                            // or sending the request is treated as a login problem: the dialog is
                            // dismissed and the user is asked to log in again.
                            H.doGet(Config.getSubmitAuthUrl(name, subject, grade, contact, Dysso.getToken()), authCallBack);
                            loading.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            cancelLoading();
                            CToastUtil.toastLong(this, "请重新登录后再试");
                        }
                    } else {
                        CToastUtil.toastLong(getApplicationContext(), getString(R.string.auth_toast_true_contact));
                    }
                } else {
                    CToastUtil.toastLong(getApplicationContext(), getString(R.string.auth_et_grade));
                }
            } else {
                CToastUtil.toastLong(getApplicationContext(), getString(R.string.auth_et_subject));
            }
        } else {
            CToastUtil.toastLong(getApplicationContext(), getString(R.string.auth_et_real_name));
        }
    }

    /**
     * 字符串是否为空
     *
     * @param string 需要检测的字符串
     * @return true --> 字符串不为空或者null / false --> 字符串为空或者null
     */
    private boolean isStringNotNull(String string) {
        // Only null and "" count as empty; a whitespace-only entry such as "  " passes.
        return (string != null && !"".equals(string));
    }

    /**
     * Each call sends one sync request, and the counter goes up only if doGet does not throw, so a
     * throwing call neither counts nor triggers a callback.
     */
    private void syncAuthToRcp() {
        try {
            H.doGet(Config.getSyncAuthToRcp(Dysso.getToken()), new SyncAuthToRcpCallBack());
            syncAuthNumber = syncAuthNumber + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes this activity so that back navigation from the success screen does not return to
     * the form.
     */
    private void startActAuthOk() {
        Intent intent = new Intent(this, AuthSubmitOkActivity.class);
        startActivity(intent);
        this.finish();
    }

    /** 协议文字的点击样式与响应 */
    private class SpanClick extends CTextView.SpanClickListener {

        /**
         * Kept locally so that updateDrawState can apply the colour and underline itself.
         */
        protected boolean hasUnderLine;

        protected int color;

        public SpanClick(int color, boolean hasUnderLine) {
            super(color, hasUnderLine);

            this.color = color;
            this.hasUnderLine = hasUnderLine;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides the default link paint so the protocol span uses the colour and underline
            // passed in.
            ds.setColor(color);
            ds.setUnderlineText(hasUnderLine);
        }

        @Override
        public void onClick(View widget) {
            // Only shows a toast; invalidate redraws the widget after the click.
            CToastUtil.toastShort(AuthActivity.this, "请到网页端查看");
            widget.invalidate();
        }
    }

    /**
     * Handles the submit response; the loading dialog stays visible on success so it covers the
     * follow-up sync request.
     */
    private class AuthCallBack extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase mCBase, String mS, Throwable mThrowable) throws Exception {
            cancelLoading();
            // Uses the error text from the network layer when it is non-empty, otherwise a generic
            // failure message.
            CToastUtil.toastLong(AuthActivity.this, isStringNotNull(mS) ? mS : "提交审核失败，请稍后重试");
        }

        @Override
        public void onSuccess(CBase mCBase, HResp mHResp, String mS) throws Exception {
            try {
                JSONObject object = new JSONObject(mS);
                int code = object.getInt("code");
                Log.e("AuthCallBack Code ", code + "" + "--" + syncAuthNumber);
                // Code 0 means the submission was accepted and starts the sync step; any other
                // code dismisses the dialog and shows the server's message.
                if (code == 0) {
                    syncAuthToRcp();
                } else {
                    cancelLoading();
                    // optString returns "" when "msg" is missing, which selects the generic
                    // message.
                    if (!"".equals(object.optString("msg"))) {
                        CToastUtil.toastLong(AuthActivity.this, object.optString("msg"));
                    } else {
                        CToastUtil.toastLong(AuthActivity.this, "提交认证失败，请稍后重试");
                    }
                }
            } catch (JSONException e) {
                cancelLoading();
                CToastUtil.toastLong(AuthActivity.this, "提交认证失败，请稍后重试");
            }
        }
    }

    /**
     * Completes the sync step; every path ends in either another sync request or the success
     * screen, so a failed sync never blocks the user.
     */
    protected class SyncAuthToRcpCallBack extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase mCBase, String mS, Throwable mThrowable) throws Exception {
            cancelLoading();
            // Trace: the first sync sets syncAuthNumber to 1, and an error retries and raises it
            // to 2; a second error sees 2 and opens the success screen. At most two sync attempts
            // are made.
            if (syncAuthNumber >= 2) {
                startActAuthOk();
            } else {
                syncAuthToRcp();
            }
        }

        @Override
        public void onSuccess(CBase mCBase, HResp mHResp, String mS) throws Exception {
            cancelLoading();
            try {
                JSONObject object = new JSONObject(mS);
                int code = object.getInt("code");
                Log.e("SyncAuthCallBack Code ", code + "" + "--" + syncAuthNumber);
                // Code 0 finishes at once; a non-zero code follows the same retry limit as
                // onError.
                if (code == 0) {
                    startActAuthOk();
                } else if (syncAuthNumber >= 2) {
                    startActAuthOk();
                } else {
                    syncAuthToRcp();
                }
            } catch (JSONException e) {
                Log.e("SyncAuthToRcp", e.toString());
                // An unparseable sync response still leads to the success screen, because the
                // submission itself already succeeded.
                startActAuthOk();
            }
        }
    }

    /**
     * Serializable so it can travel as the KXAUTHINFO Intent extra; each field is a list, and the
     * form reads only its first element.
     */
    public static class KXAuthInfo implements Serializable {

        /**
         * One static instance shared across the process; as a static field it is not included when
         * an instance is serialized into an Intent.
         */
        private static KXAuthInfo authInfo; // 全局保存的认证信息

        public static KXAuthInfo getAuthInfo() {
            return authInfo;
        }

        public static void setAuthInfo(KXAuthInfo info) {
            authInfo = info;
        }

        private List<String> name; // 姓名
        private List<String> subject; // 科目
        private List<String> grade; // 年级
        private List<String> contact; // 联系电话
        /**
         * Uses the same 1 to 4 scale as the activity, but AuthActivity reads its status from the
         * AUTHSTATUS extra, not from this field.
         */
        private int authStatus = 1; // 1. 无认证信息 / 2. 认证中 / 3. 认证成功 / 4. 认证失败

        public List<String> getName() {
            return name;
        }

        public void setName(List<String> name) {
            this.name = name;
        }

        public List<String> getSubject() {
            return subject;
        }

        public void setSubject(List<String> subject) {
            this.subject = subject;
        }

        public List<String> getGrade() {
            return grade;
        }

        public void setGrade(List<String> grade) {
            this.grade = grade;
        }

        public List<String> getContact() {
            return contact;
        }

        public void setContact(List<String> contact) {
            this.contact = contact;
        }

        public int getAuthStatus() {
            return authStatus;
        }

        public void setAuthStatus(int authStatus) {
            this.authStatus = authStatus;
        }
    }

}
