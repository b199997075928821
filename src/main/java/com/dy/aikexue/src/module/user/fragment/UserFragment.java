/*
 * Builds the user-center screen: init binds the row views, seeds the Wi-Fi-only download switch
 * from the stored preference, and routes every row click through onClick, which launches the
 * matching activity. The switch listener writes each new state back through Utils and confirms it
 * with a snackbar. Each onResume calls initData to refresh the nickname and avatar from the SSO
 * session, so changes made in launched screens appear on return. Account switching is gated by
 * isOne: an account with neither phone nor WeChat bound gets a warning dialog on the first tap and
 * proceeds only on a later tap.
 */
package com.dy.aikexue.src.module.user.fragment;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.activity.AKXAboutActivity;
import com.dy.aikexue.src.module.user.activity.AccountSecurityActivity;
import com.dy.aikexue.src.module.user.activity.ChangeAccountActivity;
import com.dy.aikexue.src.module.user.activity.FeedbackActivity;
import com.dy.aikexue.src.module.user.coupon.activity.AKXCouponActivity;
import com.dy.aikexue.src.module.user.notice.activity.NoticeCenterActivity;
import com.dy.aikexue.src.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * <pre>
 *     desc   : 用户信息页
 * </pre>
 */

public class UserFragment extends BaseFragment implements View.OnClickListener {


    RelativeLayout rl_user_coupon;
    RelativeLayout rl_user_aikexue;
    RelativeLayout rl_user_notice;
    RelativeLayout rl_user_phone;
    RelativeLayout rl_user_wifi;
    RelativeLayout rl_user_encourage;
    SimpleDraweeView sdv_usr_img;
    TextView btn_user_replace_account;
    TextView tv_user_phone;
    TextView tv_user_nickname,tv_user_phonenum;

    LinearLayout ll_pay_bind_phone_tip;

    RelativeLayout rl_user_icon_area;
    ImageView iv_user_wifi_left;
    ImageView iv_user_wifi_right;
    TextView tv_user_version;
    Switch switchWifi;
    private final String itemsColor = "#FAFFE5";
    private final int itemsSize = 3;

    /**
     * Created lazily by showMsgDialog and then reused, so repeated warnings update one dialog's
     * message instead of stacking new dialogs.
     */
    private AlertDialog mMsgDialog;



    @Override
    protected void init() {

        // initView must run first, because initListener dereferences the views it assigns and
        // would throw NullPointerException on unassigned fields.
        initView();
        initListener();

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_user_center_layout;
    }

    private void initView() {
        rl_user_coupon = (RelativeLayout) findViewById(R.id.rl_user_coupon);
        rl_user_notice = (RelativeLayout) findViewById(R.id.rl_user_notice);
        rl_user_phone = (RelativeLayout) findViewById(R.id.rl_user_phone);
        rl_user_wifi = (RelativeLayout) findViewById(R.id.rl_user_wifi);
        // The feedback row is stored in rl_user_encourage, but onClick matches it by the
        // R.id.rl_user_feedback id, not by the field name.
        rl_user_encourage = (RelativeLayout) findViewById(R.id.rl_user_feedback);
        rl_user_aikexue = (RelativeLayout) findViewById(R.id.rl_user_aikexue);
        sdv_usr_img = (SimpleDraweeView) findViewById(R.id.sdv_user_img);
        tv_user_version = (TextView) findViewById(R.id.tv_user_aikexue_version);
        btn_user_replace_account = (TextView) findViewById(R.id.btn_user_replace_account);
        tv_user_nickname = (TextView) findViewById(R.id.tv_user_nickname);
        tv_user_phonenum = (TextView) findViewById(R.id.tv_user_phone_num);
        rl_user_icon_area = (RelativeLayout) findViewById(R.id.rl_user_icon_area);
        tv_user_nickname = (TextView) findViewById(R.id.tv_user_nickname);
        ll_pay_bind_phone_tip = (LinearLayout) findViewById(R.id.ll_pay_bind_phone_tip);

        switchWifi = (Switch) findViewById(R.id.switch_Wifi);

        // The checked state is set here, before initListener attaches the change listener, so this
        // initial value is neither written back nor announced with a snackbar.
        switchWifi.setChecked(Utils.getIsOnlyWifiDownload(getActivity()));


    }
    /**
     * Starts true for each new fragment instance and is cleared by the first warning. For an
     * unbound account, the first tap on the switch-account button shows the dialog and the next
     * tap goes through. A recreated fragment warns again.
     */
    private boolean isOne = true;
    private void initListener() {
        rl_user_coupon.setOnClickListener(this);
        rl_user_notice.setOnClickListener(this);
        rl_user_phone.setOnClickListener(this);
        rl_user_wifi.setOnClickListener(this);
        rl_user_encourage.setOnClickListener(this);
        rl_user_aikexue.setOnClickListener(this);
        btn_user_replace_account.setOnClickListener(this);
        ll_pay_bind_phone_tip.setOnClickListener(this);

        switchWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists the choice on every change, whether the user toggled it or a later
                // setChecked changed it, since the listener fires for both.
                Utils.setIsOnlyWIFIDownload(getActivity(), isChecked);
                if(isChecked) {
                    showSnackBarLong("仅当wifi环境下下载实验");
                } else {
                    showSnackBarLong("允许移动数据网络下下载实验");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each target is tested by view id in a separate if block, and the ids are distinct, so at
        // most one branch acts per click. The early returns only skip the remaining tests.
        int id = view.getId();
        //优惠券
        if (id == R.id.rl_user_coupon)
            startActivity(new Intent(getActivity(), AKXCouponActivity.class));

        //消息
        if (id == R.id.rl_user_notice) {
            // getJumpIntent returns null for a null context, for example when the fragment is
            // detached, so the click is dropped rather than passing null to startActivity.
            Intent inGetJump = NoticeCenterActivity.getJumpIntent(getActivity());
            if (inGetJump == null)
                return;

            startActivity(inGetJump);
        }

        //账号安全
        if (id == R.id.rl_user_phone)
            startActivity(new Intent(getContext(), AccountSecurityActivity.class));

        //反馈
        if (id == R.id.rl_user_feedback)
            startActivity(new Intent(getActivity(), FeedbackActivity.class));

        //关于爱科学
        if (id == R.id.rl_user_aikexue)
            startActivity(new Intent(getActivity(), AKXAboutActivity.class));

        // Trace for an account with neither binding: the first tap sets isOne to false and shows
        // the dialog, and the second tap starts ChangeAccountActivity with the login mode.
        if (id == R.id.btn_user_replace_account) {
            // 未绑定微信或手机时，首次点击先提示数据会丢失
            if (SSO.getUsrData().isBindPhone() || SSO.getUsrData().isBindWx() || !isOne) {
                startActivity(ChangeAccountActivity.getJumpIntent(getContext(), "login", true));
            } else {
                isOne = false;
                showMsgDialog("当前账号未绑定微信或手机,更换账号会使当前游戏数据丢失。");
                return;
            }
        }
        // Opens the same ChangeAccountActivity but with the bind mode string, whatever the current
        // binding state.
        if (id == R.id.ll_pay_bind_phone_tip) {
            startActivity(ChangeAccountActivity.getJumpIntent(getContext(), "bind", true));

        }
    }

    /**
     * Builds the dialog once, with a title and a single dismiss button. Touches outside do not
     * cancel it, so the user must press the button. The message is replaced on every call, and
     * show is skipped while the dialog is already visible.
     */
    private void showMsgDialog(String msg) {
        if (mMsgDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle("提示");
            dialogBuilder.setNegativeButton("确认", null);
            mMsgDialog = dialogBuilder.create();
            mMsgDialog.setCanceledOnTouchOutside(false);

        }
        mMsgDialog.setMessage(msg);
        if (!mMsgDialog.isShowing())
            mMsgDialog.show();
    }

    /**
     * Re-reads the SSO session each time the screen resumes. A null nickname shows a login prompt
     * instead. The avatar chain is null-checked step by step up to the attrs, and an empty avatar
     * leaves the image view unchanged.
     */
    private void initData() {
        String nickname = SSO.getNickName();
        tv_user_nickname.setText(nickname == null ? "请先登录" : nickname);


        if (SSO.getUsrData() != null && SSO.getUsrData().getUsr() != null
                && SSO.getUsrData().getUsr().getAttrs() != null && !TextUtils.isEmpty(SSO.getUsrData().getUsr().getAttrs().getBasic().getAvatar())) {

            // An avatar equal to any of the listed default-head strings is shown from the bundled
            // drawable instead of being fetched. Any other value is loaded by Fresco through
            // setImageURI.
            String headImg = SSO.getUsrData().getUsr().getAttrs().getBasic().getAvatar();
            if (headImg != null) {

                // 服务端默认头像使用本地图片显示
                if (headImg.equals("https://test1.app.example/rcp-common/imgs/icon/user_head.png")
                        || headImg.equals("http://test1.app.example/rcp-common/imgs/icon/user_head.png")
                        || headImg.equals("https://test2.app.example/rcp-common/imgs/icon/user_head.png")
                        || headImg.equals("http://test2.app.example/rcp-common/imgs/icon/user_head.png")
                        || headImg.equals("https://stage.site.example/rcp-common/imgs/icon/user_head.png")
                        || headImg.equals("http://stage.site.example/rcp-common/imgs/icon/user_head.png")
                        || headImg.equals("https://www.site.example/rcp-common/imgs/icon/user_head.png")
                        || headImg.equals("http://www.site.example/rcp-common/imgs/icon/user_head.png"))

                    sdv_usr_img.setImageResource(R.drawable.common_img_user_head);
                else
                    sdv_usr_img.setImageURI(headImg);

            }
        }
        // The version label shows this fixed string rather than a value read from the package.
        String versionName = "1.0.3.006";
        tv_user_version.setText(versionName == null ? "" : versionName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in init means data changed in launched activities, such as
        // after an account switch, is shown on return.
        initData();
    }
}
