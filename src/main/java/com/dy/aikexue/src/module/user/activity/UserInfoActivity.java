/*
 * Shows the signed-in user's avatar, phone, nickname, gender and birthday, and lets the user edit
 * them through the user data held by SSO. Each time the activity resumes, setData rereads that
 * data into the labels. Each row click opens a picker, a dialog or another activity. The chosen
 * value is written into the shared user attrs, and then updateInfo posts all attrs with the token
 * and, on a next event, hands the session data to SSO.updateUsrInfo. The avatar first goes through
 * SelectImageActivity and D.upload, whose tag string matches the @Mark on $upload$, the method
 * that receives upload status and saves the returned URL.
 */
package com.dy.aikexue.src.module.user.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.file.bean.Info;
import com.aldeza.file.helper.D;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.GsonUtil;
import com.aldeza.util.ScreenUtil;
import com.dy.aikexue.csdk.activity.SelectImageActivity;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.bean.ULoadBean;
import com.dy.aikexue.csdk.bean.UsrBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.L;
import com.dy.aikexue.src.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This one listener handles all five row clicks. Both dialogs are created lazily on first use and
 * then reused.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView mImgPhoto;

    private View mPhotoLayout;
    private View mPhoneLayout;
    private View mNicknameLayout;
    private View mGenderLayout;
    private View mBirthDayLayout;

    private TextView mTvPhone;
    private TextView mTvNickName;
    private TextView mTvGender;
    private TextView mTvBirthDay;

    private EditText mEdNickname;
    private AlertDialog mNicknameDialog;
    private DatePickerDialog mBirthdayDialog;

    /**
     * Used only by MDatePickListener to turn the picked date text back into epoch millis in the
     * default time zone, so "1990-3-7" becomes local midnight of that day.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Matched in onActivityResult to pick out the result of the image picker started from the
     * photo row.
     */
    private static final int REQUEST_SELECT_IMG_CODE = 110;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rcp_activity_user_info);

        // initView must run first, because initListener sets listeners on the fields it fills.
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels are rebuilt from the session every time the activity comes back to the front,
        // such as after returning from AccountAuthActivity, not just once in onCreate.
        setData();
    }

    private void initView() {
        mPhotoLayout = findViewById(R.id.photoLayout);
        mPhoneLayout = findViewById(R.id.phoneLayout);
        mNicknameLayout = findViewById(R.id.nicknameLayout);
        mGenderLayout = findViewById(R.id.genderLayout);
        mBirthDayLayout = findViewById(R.id.birthDayLayout);

        mTvPhone = findViewById(R.id.tvPhone);
        mTvNickName = findViewById(R.id.tvNickname);
        mTvGender = findViewById(R.id.tvGender);
        mTvBirthDay = findViewById(R.id.tvBirthDay);
        mImgPhoto = findViewById(R.id.imgPhoto);
    }

    private void initListener() {
        mPhotoLayout.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        mNicknameLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mBirthDayLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // The ids compared here must be the same layout ids that initView binds and initListener
        // registers.
        final int viewId = v.getId();

        if (viewId == R.id.photoLayout) {
            // The outcome of this launch is handled in onActivityResult under
            // REQUEST_SELECT_IMG_CODE.
            startActivityForResult(new Intent(this, SelectImageActivity.class), REQUEST_SELECT_IMG_CODE);
        } else if (viewId == R.id.phoneLayout) {
            clickPhoneLayout();
        } else if (viewId == R.id.nicknameLayout) {
            clickNickName();
        } else if (viewId == R.id.genderLayout) {
            clickGender();
        } else if (viewId == R.id.birthDayLayout) {
            clickBirthDay();
        }
    }

    private void clickGender() {
        final String[] arr = getResources().getStringArray(R.array.rcp_gender_list);

        final AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
        builder.setTitle(getString(R.string.rcp_gender));
        // which is the index into arr and is stored as the gender value. So the order of
        // rcp_gender_list decides the code sent to the server, e.g. tapping the second entry
        // stores 1.
        builder.setItems(arr, (dialog, which) -> {
            String gender = arr[which];
            // The label changes even when the session chain below is null, in which case nothing
            // is saved.
            mTvGender.setText(gender);
            if (SSO.getUsrData() != null && SSO.getUsrData().getUsr() != null && SSO.getUsrData().getUsr().getAttrs() != null && SSO.getUsrData().getUsr().getAttrs().getBasic() != null) {
                SSO.getUsrData().getUsr().getAttrs().getBasic().setGender(which);
                updateInfo();
            }
        });

        builder.create().show();
    }

    private void clickBirthDay() {
        // Built once. The start date is computed only on this first open, so later session changes
        // do not move it. The defaults are 1 January 1970, because month 0 is January.
        if (mBirthdayDialog == null) {
            final Calendar calendar = Calendar.getInstance();
            mBirthdayDialog = new DatePickerDialog(UserInfoActivity.this, new MDatePickListener(),
                    1970, 0, 1);

            long birthday = 0;
            if (SSO.getUsrData() != null && SSO.getUsrData().getUsr() != null) {
                birthday = SSO.getUsrData().getUsr().getBirthDay();
            }
            // Zero is treated as "no birthday" and keeps the 1970 default. This value comes from
            // usr.getBirthDay(), while the label in setData reads attrs extra.
            if (birthday != 0) {
                calendar.setTime(new Date(birthday));
                mBirthdayDialog.getDatePicker().updateDate(
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }

            // Capping the picker at the current time stops future dates from being chosen.
            mBirthdayDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }

        mBirthdayDialog.show();
    }

    @SuppressLint("RestrictedApi")
    private void clickNickName() {
        // The dialog and its EditText are created once. The positive button reads the text back
        // through the mEdNickname field.
        if (mNicknameDialog == null) {
            final AlertDialog.Builder build = new AlertDialog.Builder(this);

            mEdNickname = new EditText(this);
            mEdNickname.setId(R.id.baby_input_name_id);
            // Input is capped at 12 characters, the same limit used to clamp the cursor below.
            mEdNickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            mEdNickname.setHintTextColor(getResources().getColor(R.color.common_color_three));
            mEdNickname.setTextColor(getResources().getColor(R.color.common_color_one));
            mEdNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_font_size_three));
            mEdNickname.setHint(getString(R.string.rcp_input_nick_name));

            // Adds 20dp spacing left, top and right and none at the bottom. This setView overload
            // with spacing is the reason for the RestrictedApi suppression.
            build.setView(mEdNickname, ScreenUtil.dip2px(this, 20), ScreenUtil.dip2px(this, 20),
                    ScreenUtil.dip2px(this, 20), 0);
            build.setPositiveButton(getString(R.string.rcp_confirm), (dialog, which) -> {
                // Trimmed first, so a name of only spaces counts as empty and only shows the
                // snackbar. The dialog still closes either way.
                final String nickName = mEdNickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    showSnackBarShort(getString(R.string.rcp_nickname_not_null));
                } else {
                    mTvNickName.setText(nickName);

                    // The label is updated before this check, so with null attrs or basic the new
                    // name is shown but never sent.
                    LoginBean.Data.LoginUserBean usr = SSO.getUsrData().getUsr();
                    if (usr.getAttrs() != null && usr.getAttrs().getBasic() != null) {
                        usr.getAttrs().getBasic().setNickName(nickName);
                        updateInfo();
                    }
                }
            });

            build.setNegativeButton(getString(R.string.rcp_cancel), null);

            build.setTitle(getString(R.string.rcp_edit));
            mNicknameDialog = build.create();
        }

        // The field is refilled from the session on every open, so text typed and then cancelled
        // does not carry over.
        String nickName = SSO.getNickName();
        mEdNickname.setText(nickName);
        // Places the cursor at the end. The length filter also trims setText, so a 15-character
        // stored name is shown as 12 and the cursor goes to 12.
        mEdNickname.setSelection(nickName.length() >= 12 ? 12 : nickName.length());

        mNicknameDialog.show();
    }

    private void clickPhoneLayout() {
        // Only an unbound account is sent to AccountAuthActivity. Clicking the row when a phone is
        // bound does nothing.
        if (!SSO.getUsrData().isBindPhone()) {
            startActivity(AccountAuthActivity.getJumpIntent(this, 2, true));
        }
    }

    private void setData() {
        LoginBean.Data data = SSO.getUsrData();

        if (data == null) {
            return;
        }

        final LoginBean.Data.LoginUserBean usr = data.getUsr();
        if (usr == null) {
            return;
        }
        final String nickName = usr.getNickName();
        final long birthDay;

        // A missing attrs or extra gives 0, which the format below shows as the epoch date.
        if (usr.getAttrs() != null && usr.getAttrs().getExtra() != null) {
            birthDay = usr.getAttrs().getExtra().getBirthday();
        } else {
            birthDay = 0;
        }

        final String gender = usr.getGender() == null ? "" : usr.getGender();
        final String phone;
        // The number is shown only when a phone is bound. Otherwise the not-bound text is shown.
        if (SSO.getUsrData().isBindPhone()) {
            phone = usr.getPhone();
        } else {
            phone = getString(R.string.rcp_account_no_bind);
        }
        final String photoUrl = usr.getPhotoUrl() == null ? "" : usr.getPhotoUrl();

        // default avatar URLs are shown with the local placeholder image
        if (photoUrl.equals("https://rcp.dev.app.example/rcp-common/imgs/icon/user_head.png")
                || photoUrl.equals("http://rcp.dev.app.example/rcp-common/imgs/icon/user_head.png")
                || photoUrl.equals("https://rcp.chk.app.example/rcp-common/imgs/icon/user_head.png")
                || photoUrl.equals("http://rcp.chk.app.example/rcp-common/imgs/icon/user_head.png")
                || photoUrl.equals("https://rcp.check2.app.example/rcp-common/imgs/icon/user_head.png")
                || photoUrl.equals("http://rcp.check2.app.example/rcp-common/imgs/icon/user_head.png")
                || photoUrl.equals("https://www.app.example/rcp-common/imgs/icon/user_head.png")
                || photoUrl.equals("http://www.app.example/rcp-common/imgs/icon/user_head.png")) {
            mImgPhoto.setImageResource(R.drawable.common_img_user_head);
        } else {
            mImgPhoto.setImageURI(photoUrl);
        }

        // Formatting here pads month and day, e.g. "1990-03-07", unlike the unpadded text the date
        // listener writes.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        mTvGender.setText(gender);
        mTvPhone.setText(phone);
        mTvNickName.setText(nickName == null ? "" : nickName);
        mTvBirthDay.setText(format.format(new Date(birthDay)));
    }

    /**
     * Carries the same string passed as the tag to D.upload in onActivityResult. The thread
     * annotation asks for delivery on the main thread, where the dialog and snackbar calls below
     * need to run.
     */
    @Mark("uploadUsrPhoto2017.12.4")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $upload$(final Info info) {
        switch (info.getStatus()) {
            case Info.STATUS_PROGRESS:
            case Info.STATUS_CONNECTING:
            case Info.STATUS_QUEUE:
                // upload in progress
                if (!getLoadingDialog().isShowing()) {
                    // The user can dismiss the dialog. This code does not cancel the upload
                    // itself.
                    getLoadingDialog().setCancelable(true);
                    getLoadingDialog().setCanceledOnTouchOutside(true);
                    getLoadingDialog().show();
                }
                break;
            case Info.STATUS_PAUSE:
            case Info.STATUS_ERROR:
                // upload failed
                showSnackBarShort(TextUtils.isEmpty(info.getInfo()) ? getString(R.string.common_upload_usr_photo_error) : info.getInfo());
                hideLoadingDialog();
                break;
            case Info.STATUS_COMPLETE:
                // upload finished
                hideLoadingDialog();
                // The dialog is hidden before parsing, so it closes even when uploadComplete
                // fails.
                uploadComplete(info);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Other request codes and cancelled picks are ignored.
            if (requestCode == REQUEST_SELECT_IMG_CODE && resultCode == RESULT_OK) {
                if (data == null) {
                    // Thrown so the catch below shows the selection-error snackbar.
                    throw new RuntimeException("select img error");
                }
                final Uri uri = data.getData();
                if (uri != null) {
                    // The URI path is used directly as a file path, so this expects a file-style
                    // URI from SelectImageActivity.
                    final File file = new File(uri.getPath());

                    final String uploadURL = AKXApiServer.getDomain("uload");
                    String url = uploadURL.substring(0, uploadURL.length() - 1);

                    L.e("url:" + url);
                    D.upload(url + "?pub=1&token=" + SSO.getToken(), file.getAbsolutePath(), "uploadUsrPhoto2017.12.4", null);
                } else {
                    // With no URI, the result intent's action string is shown as the message, and
                    // the generic error text is used only when it is null.
                    String msg = data.getAction();
                    if (msg == null) {
                        msg = getString(R.string.common_select_photo_error);
                    }
                    showSnackBarShort(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showSnackBarShort(getString(R.string.common_select_photo_error));
        }
    }

    private void uploadComplete(final Info info) {
        // The raw response body from the upload. It is expected to be JSON shaped like ULoadBean.
        final String data = info.getData();

        try {
            if (TextUtils.isEmpty(data)) {
                throw new RuntimeException("upload file error");
            }

            final ULoadBean bean = GsonUtil.fromJson(data, ULoadBean.class);
            // The upload counts as a success only with code 0 and a non-empty data string holding
            // the new URL. Anything else ends in the catch and the error snackbar.
            if (bean.getCode() != 0 || bean.getData() == null || TextUtils.isEmpty(bean.getData())) {
                throw new RuntimeException("upload file error");
            } else {
                final String newUrl = bean.getData();
                // The new image is shown at once, even if the session chain below is null and the
                // URL is not stored.
                mImgPhoto.setImageURI(newUrl);

                if (SSO.getUsrData() != null && SSO.getUsrData().getUsr() != null && SSO.getUsrData().getUsr().getAttrs() != null && SSO.getUsrData().getUsr().getAttrs().getBasic() != null) {
                    SSO.getUsrData().getUsr().getAttrs().getBasic().setAvatar(newUrl);
                }

                // Called even when basic is null. Then the posted attrs do not carry the new
                // avatar.
                updateInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showSnackBarShort(getString(R.string.common_upload_usr_photo_error));
        }
    }

    /**
     * Sends the whole attrs object, basic and extra together, not only the field that changed.
     * Nothing here handles a failed request. The session is passed to SSO.updateUsrInfo only on
     * onNext.
     */
    private void updateInfo() {
        if (SSO.getUsrData() != null && SSO.getUsrData().getUsr() != null && SSO.getUsrData().getUsr().getAttrs() != null) {
            final HttpDataGet<CommonBean> api = AKXApiServer.api().update(new UpdateObj(SSO.getUsrData().getUsr().getAttrs()), SSO.getToken());
            api.register(new ObserverAdapter() {
                             @Override
                             public void onNext(final Object o) {
                                 // Passes along the same session object that the click handlers
                                 // already changed in place.
                                 SSO.updateUsrInfo(SSO.getUsrData());
                             }
                         }
            );
            api.execute();
        }
    }

    /**
     * Wraps the attrs so the update call receives an object that holds them under the field attrs.
     */
    static class UpdateObj {

        private LoginBean.Data.LoginUserBean.AttrsBean attrs;

        public UpdateObj(LoginBean.Data.LoginUserBean.AttrsBean attrs) {
            this.attrs = attrs;
        }

        public void setAttrs(LoginBean.Data.LoginUserBean.AttrsBean attrs) {
            this.attrs = attrs;
        }

        public LoginBean.Data.LoginUserBean.AttrsBean getAttrs() {
            return attrs;
        }
    }

    /**
     * An inner, non-static class, so it can reach mTvBirthDay and mFormat on the activity.
     */
    class MDatePickListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
            // The picker month is 0-based, hence the +1. There is no zero padding, so year 1990,
            // month 2, day 7 gives "1990-3-7".
            final String date = year + "-" + (month + 1) + "-" + (dayOfMonth);
            mTvBirthDay.setText(date);

            try {
                // SimpleDateFormat parsing does not require the two digits in the pattern, so the
                // unpadded text parses back to that day.
                long birthDay = mFormat.parse(date).getTime();

                if (SSO.getUsrData() != null && SSO.getUsrData().getUsr() != null && SSO.getUsrData().getUsr().getAttrs() != null) {
                    // Creates extra when it is missing, so the birthday has somewhere to be
                    // stored.
                    if (SSO.getUsrData().getUsr().getAttrs().getExtra() == null) {
                        SSO.getUsrData().getUsr().getAttrs().setExtra(new UsrBean.ExtraBean());
                    }

                    SSO.getUsrData().getUsr().getAttrs().getExtra().setBirthday(birthDay);

                    updateInfo();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
