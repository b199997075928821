/*
 * Builds the user profile page and keeps it in step with the UserModel singleton. onCreateView
 * inflates the layout, then initView looks up the views, styles the stroked labels, sizes the
 * header from the display and attaches touch and click listeners. setData copies the nickname,
 * avatar and phone from UserModel into the views. It runs from initView, onResume and
 * setUserVisibleHint, so the page refreshes after other screens change the user. onClick sends
 * each row to its activity; the press-effect listeners only swap backgrounds and return false so
 * those clicks still fire.
 */
package com.dy.aikexue.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.activity.AboutActivity;
import com.dy.aikexue.activity.BindPhoneNumberActivity;
import com.dy.aikexue.activity.ChangeUserActivity;
import com.dy.aikexue.activity.CouponActivity;
import com.dy.aikexue.activity.FeedbackActivity;
import com.dy.aikexue.activity.NotificationCenterActivity;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.StrokeTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.leakcanary.RefWatcher;

/**
 * Acts as the click listener for every row and button in the layout except the bind-phone link,
 * which has its own anonymous listener.
 */
public class UserFragment extends Fragment implements View.OnClickListener {

    RelativeLayout rl_user_coupon;
    RelativeLayout rl_user_notice;
    SimpleDraweeView sdv_usr_img;
    TextView tv_user_version;
    ImageButton ib_user_replace_account;
    RelativeLayout rl_user_phone;    //手机那行

    RelativeLayout rl_user_wifi;
    ImageView iv_user_wifi_right;
    ImageView iv_user_wifi_left;
    /**
     * Passed to pressEffect to choose what a row shows after release: HAVE_BG restores the
     * bg_user_02_3x drawable, NOT_BG restores a transparent colour.
     */
    private static final int ONTUCH_HAVE_BG = 2;
    private static final int ONTUCH_NOT_BG = 1;
    RelativeLayout rl_user_encourage;

    StrokeTextView tv_user_nickname;
    /**
     * Index 0 is the normal account-switch button image and index 1 the pressed one, as used by
     * the touch listener in initView.
     */
    private static int[] replaceBack = new int[]{R.drawable.replace_account_btn_3x, R.drawable.replace_account_btn_down_3x};
    RelativeLayout rl_user_aikexue;
    StrokeTextView tv_user_phonenum;
    RelativeLayout rl_user_icon_area;
    /**
     * Both context and view are assigned in onCreateView before initView runs, and initView reads
     * both.
     */
    Context context;
    View view;
    TextView tv_pay_to_bind_phone;
    /**
     * Stroke colour and width shared by all six item labels styled in initView.
     */
    private final String itemsColor = "#FAFFE5";
    private final int itemsSize = 3;
    LinearLayout ll_pay_bind_phone_tip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        BaseApp.mlog("UserFragment", "init");
        // Must be set before initView. The WindowManager lookup uses it, and showBindPhoneTip does
        // nothing while it is null.
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_user, container, false);
        initView();
        return view;
    }

    private void initView() {
        rl_user_coupon = (RelativeLayout) view.findViewById(R.id.rl_user_coupon);
        rl_user_notice = (RelativeLayout) view.findViewById(R.id.rl_user_notice);
        rl_user_phone = (RelativeLayout) view.findViewById(R.id.rl_user_phone);
        rl_user_wifi = (RelativeLayout) view.findViewById(R.id.rl_user_wifi);
        rl_user_encourage = (RelativeLayout) view.findViewById(R.id.rl_user_encourage);
        rl_user_aikexue = (RelativeLayout) view.findViewById(R.id.rl_user_aikexue);
        sdv_usr_img = (SimpleDraweeView) view.findViewById(R.id.sdv_user_img);
        iv_user_wifi_right = (ImageView) view.findViewById(R.id.iv_user_wifi_right);
        iv_user_wifi_left = (ImageView) view.findViewById(R.id.iv_user_wifi_left);
        tv_user_version = (TextView) view.findViewById(R.id.tv_user_aikexue_version);
        ib_user_replace_account = (ImageButton) view.findViewById(R.id.ib_user_replace_account);
        tv_user_nickname = (StrokeTextView) view.findViewById(R.id.tv_user_nickname);
        tv_user_phonenum = (StrokeTextView) view.findViewById(R.id.stv_user_phone_state);
        rl_user_icon_area = (RelativeLayout) view.findViewById(R.id.rl_user_icon_area);
        tv_user_nickname.setStrokeColorAndWith(Color.parseColor("#FFFFFF"), 4);
        tv_user_phonenum.setStrokeColorAndWith(Color.parseColor("#305C0C"), 0);
        // 设置背景高度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // This takes the display height. The header gets three tenths of it, with integer division
        // first: a height of 1920 gives 1920 / 10 = 192, then 192 * 3 = 576 pixels.
        int windowWidth = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams layoutParams = rl_user_icon_area.getLayoutParams();
        layoutParams.height = (windowWidth / 10) * 3;
        rl_user_icon_area.setLayoutParams(layoutParams);

        tv_user_nickname = (StrokeTextView) view.findViewById(R.id.tv_user_nickname);
        tv_user_nickname.setStrokeColorAndWith(Color.parseColor("#FFFFFF"), 4);

        StrokeTextView tv_user_notice=(StrokeTextView)view.findViewById(R.id.tv_user_notice);
        tv_user_notice.setStrokeColorAndWith(Color.parseColor(itemsColor),itemsSize);

        StrokeTextView tv_user_coupon=(StrokeTextView)view.findViewById(R.id.tv_user_coupon);
        tv_user_coupon.setStrokeColorAndWith(Color.parseColor(itemsColor),itemsSize);

        StrokeTextView tv_user_account=(StrokeTextView)view.findViewById(R.id.tv_user_account);
        tv_user_account.setStrokeColorAndWith(Color.parseColor(itemsColor),itemsSize);

        StrokeTextView tv_user_wifi=(StrokeTextView)view.findViewById(R.id.tv_user_wifi);
        tv_user_wifi.setStrokeColorAndWith(Color.parseColor(itemsColor),itemsSize);

        StrokeTextView tv_user_encourage=(StrokeTextView)view.findViewById(R.id.tv_user_encourage);
        tv_user_encourage.setStrokeColorAndWith(Color.parseColor(itemsColor),itemsSize);

        StrokeTextView tv_user_aikexue=(StrokeTextView)view.findViewById(R.id.tv_user_aikexue);
        tv_user_aikexue.setStrokeColorAndWith(Color.parseColor(itemsColor),itemsSize);

        tv_pay_to_bind_phone = (TextView) view.findViewById(R.id.tv_pay_to_bind_phone);
        ll_pay_bind_phone_tip = (LinearLayout) view.findViewById(R.id.ll_pay_bind_phone_tip);
        // Runs before setData, so the tip is already hidden for a user with a bound phone on first
        // draw.
        showBindPhoneTip();

        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kindle_simplify.ttf");
        tv_user_version.setTypeface(customFont);
        // Fixed text shown until onResume replaces it with the version name from Utils, and only
        // when that name is non-empty.
        tv_user_version.setText("V1.0.2.148");
        setData();
        // Shows the pressed image on ACTION_DOWN and the normal image for every other action,
        // including cancel. It returns false so the button's click listener still receives the
        // gesture.
        ib_user_replace_account.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ib_user_replace_account.setBackgroundResource(replaceBack[1]);
                        break;
                    case MotionEvent.ACTION_UP:
                        ib_user_replace_account.setBackgroundResource(replaceBack[0]);
                        break;
                    default:
                        ib_user_replace_account.setBackgroundResource(replaceBack[0]);
                }
                return false;
            }
        });

        rl_user_notice.setOnClickListener(this);
        rl_user_coupon.setOnClickListener(this);
        rl_user_phone.setOnClickListener(this);
        rl_user_wifi.setOnClickListener(this);
        rl_user_encourage.setOnClickListener(this);
        rl_user_aikexue.setOnClickListener(this);
        sdv_usr_img.setOnClickListener(this);
        ib_user_replace_account.setOnClickListener(this);

        // The link inside the bind-phone tip always opens the binding screen, whatever the phone
        // state.
        tv_pay_to_bind_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, BindPhoneNumberActivity.class));
            }
        });
        // The notice row gets no press effect. The phone and encourage rows restore the drawable
        // background, and the others restore the transparent colour.
        rl_user_coupon.setOnTouchListener(new pressEffect(ONTUCH_NOT_BG));
        rl_user_phone.setOnTouchListener(new pressEffect(ONTUCH_HAVE_BG));
        rl_user_wifi.setOnTouchListener(new pressEffect(ONTUCH_NOT_BG));
        rl_user_encourage.setOnTouchListener(new pressEffect(ONTUCH_HAVE_BG));
        rl_user_aikexue.setOnTouchListener(new pressEffect(ONTUCH_NOT_BG));

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each case below matches one of the views registered
        // with this listener in initView.
        switch (v.getId()) {
            case R.id.rl_user_notice:
                startActivity(new Intent(getActivity(), NotificationCenterActivity.class));
                break;
            case R.id.rl_user_coupon:
                startActivity(new Intent(getActivity(), CouponActivity.class));
                break;
            case R.id.rl_user_phone:
                // Opens the binding screen only while no phone is stored; once a phone is bound,
                // tapping this row does nothing. getPhone() must return non-null here because
                // isEmpty is called on it directly.
                if (UserModel.getInstance().getPhone().isEmpty())
                    startActivity(new Intent(getActivity(), BindPhoneNumberActivity.class));
                break;
            case R.id.rl_user_wifi:
                // Swaps which of the two wifi images is visible. The state exists only in view
                // visibility, so nothing here saves it or reads it back into the model.
                if (iv_user_wifi_right.getVisibility() == View.VISIBLE) {
                    iv_user_wifi_right.setVisibility(View.INVISIBLE);
                    iv_user_wifi_left.setVisibility(View.VISIBLE);

                } else {
                    iv_user_wifi_right.setVisibility(View.VISIBLE);
                    iv_user_wifi_left.setVisibility(View.INVISIBLE);
                }

                break;
            case R.id.rl_user_encourage:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.rl_user_aikexue:
                Intent paynumber = new Intent(getActivity(), AboutActivity.class);

                startActivity(paynumber);
                break;
            case R.id.ib_user_replace_account:
                // The warning dialog appears only for an anonymous account that already has a
                // phone bound. Any other user goes straight to ChangeUserActivity.
                if (UserModel.getInstance().getAnonymous() && !UserModel.getInstance().getPhone().isEmpty()){
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
                    normalDialog.setIcon(R.drawable.ptompt_3x);
                    normalDialog.setTitle("注意:");
                    normalDialog.setMessage("成功更换账号后此账号将被注销");
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The activity starts only on confirmation. Choosing the
                                    // negative button leaves the account untouched.
                                    startActivity(new Intent(getActivity(), ChangeUserActivity.class));
                                }
                            });
                    // The listener is empty because AlertDialog dismisses itself when a button is
                    // pressed, so closing is all this button needs to do.
                    normalDialog.setNegativeButton("关闭",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    normalDialog.show();
                }else {
                    startActivity(new Intent(getActivity(), ChangeUserActivity.class));
                }
                break;
        }

    }

    /**
     * Public so the page can be refreshed from outside. Each view is null-checked because
     * setUserVisibleHint can call this before onCreateView has assigned the fields.
     */
    public void setData() {

        if (tv_user_nickname != null) {
            tv_user_nickname.setText(UserModel.getInstance().getNickname());
        }

        if (sdv_usr_img != null) {
            sdv_usr_img.setImageURI(UserModel.getInstance().getHead());
        }

        if (tv_user_phonenum != null) {
            // An empty phone shows the fixed unbound text, otherwise the stored number. The
            // empty-string concatenation turns the value into a String for setText.
            if (UserModel.getInstance().getPhone().isEmpty()) {
                tv_user_phonenum.setText("未绑定");
            } else {
                tv_user_phonenum.setText("" + UserModel.getInstance().getPhone());
            }
            // Called again here so that, after a phone is bound elsewhere and the page refreshes,
            // the bind tip is hidden.
            showBindPhoneTip();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume so returning from the binding, account-switch or other screens
        // shows the current user data.
        setData();
        // Both checks guard against a resume before initView has run. An empty version name keeps
        // whatever text is already shown.
        if (null != context && null != tv_user_version) {
            String versionCode = Utils.getAppVersionName(context);
            if (!TextUtils.isEmpty(versionCode)) {
                tv_user_version.setText(versionCode);
            }
        }
    }

    // 设置点击效果
    private class pressEffect implements View.OnTouchListener {

        /**
         * Holds ONTUCH_HAVE_BG or ONTUCH_NOT_BG. Any value other than HAVE_BG takes the
         * transparent branch.
         */
        private int isHaveBg;

        public pressEffect(int isHaveBg) {
            this.isHaveBg = isHaveBg;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN paints the pressed colour. ACTION_UP and every other action restore the
            // row's resting background chosen by isHaveBg.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(getResources().getColor(R.color.user_item_press));
                    break;
                case MotionEvent.ACTION_UP:
                    if (isHaveBg == ONTUCH_HAVE_BG) {
                        v.setBackgroundResource(R.drawable.bg_user_02_3x);
                    } else {
                        v.setBackgroundColor(getResources().getColor(R.color.user_item_up_transparent));
                    }

                    break;
                default:
                    // The default branch also handles ACTION_CANCEL, so a row whose gesture is
                    // taken by a scrolling parent still gets its resting background back.
                    if (isHaveBg == ONTUCH_HAVE_BG) {
                        v.setBackgroundResource(R.drawable.bg_user_02_3x);
                    } else {
                        v.setBackgroundColor(getResources().getColor(R.color.user_item_up_transparent));
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the fragment's onClick still runs
            // for these rows.
            return false;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the data whenever the page is shown to the user. Hiding the page only writes a
        // log line.
        if (isVisibleToUser) {
            BaseApp.mlog("UserFragment", "flush UI");
            setData();

        } else {
            BaseApp.mlog("UserFragment", "onPause");
        }
    }

    /**
     * Only ever hides the tip, when a phone is stored; it never makes the tip visible again. It
     * does nothing until both context and the tip layout exist.
     */
    private void showBindPhoneTip() {
        if (context != null) {
            if (ll_pay_bind_phone_tip != null)
                if (!UserModel.getInstance().getPhone().isEmpty()) {
                    ll_pay_bind_phone_tip.setVisibility(View.GONE);
                }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the flag is on, the fragment is handed to LeakCanary once it is destroyed.
        // LeakCanary then reports it if it is still reachable later.
        if (BaseApp.getIsInstallLeaf()) {
            // The RefWatcher may be null, in which case nothing is watched.
            RefWatcher refWatcher = BaseApp.getRefWatcher(getActivity());
            if (refWatcher != null) {
                refWatcher.watch(this);
            }
        }
    }
}
