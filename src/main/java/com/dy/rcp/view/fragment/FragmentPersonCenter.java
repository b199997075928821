/*
 * Shows the user's personal center: their name, their teacher-authentication status, and entries
 * for orders, switching between the student and teacher centers, and logout. onCreateView inflates
 * or reuses the layout and wires the listeners. onResume reads the session and cached auth info,
 * then getStatusOfTeacher either renders the known status or, when online, sends a sync request.
 * Its callback SyncAuthToRcpBack goes on to get4TeacherStatusByNet, which parses the user info and
 * ends in updateStatusUI. The click handlers and these callbacks share isLogin, IsTeacherStatus,
 * authInfo and the static userName. A server code of 301 in either response puts the screen back
 * into its logged-out state.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.db.UserInfo;
import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.activity.ConfigSettingActivity;
import com.dy.rcp.activity.OrderCenterActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcp.bean.UserInfoChange;
import com.dy.rcp.im.ImSrv;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.AuthActivity;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.config.Config;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentPersonCenter extends Fragment implements View.OnClickListener {

    private org.cny.awf.view.ImageView imgHead;
    private RelativeLayout rltMe, rltSetting, rltChange, rltTitle, rltToBeTeacher,rltSaledOrder;
    private Button btnCancel;
    private TextView tvName, tvChange, tvStatus;
    private ImageView imgBack, imgChange, imgUserIcon;
    private RelativeLayout rltOrder;
    /**
     * Static, so it is shared by every instance and outlives the fragment. When null or empty it
     * is filled lazily from Dysso.getUsrDataObj().getUsr(). Logout and a 301 response clear it.
     */
    public static String userName;
    private LinearLayout llt_parent;
    /**
     * Raw Y of the last ACTION_DOWN on llt_parent. The touch listener compares it with the
     * ACTION_UP position to detect a downward swipe.
     */
    private float lastDowny;
    /**
     * Time of the last counted downward swipe; a touch-down more than 500 ms after it resets
     * scrollCount.
     */
    private long lastScrollTime;
    private int scrollCount = 0;
    private Dysso mDysso;
    /**
     * Refreshed from the session on every onResume and set false on a 301 response. Most click
     * actions send the user to LoginActivity while it is false.
     */
    private boolean isLogin;

    private Logger mLogger;
    private UserInfo info = null;
    /**
     * Set true only when updateStatusUI renders status 3.
     */
    private boolean isPassed = false;
    // 值为3表示审核通过:;值为1表示马上认证；值为2表示等待认证;值为4表示认证失败
    private int IsTeacherStatus = 1;
    private UserInfoChange userInfoChange;
    private AuthActivity.KXAuthInfo authInfo;
    private ProgressBar mProgressBar;
    /**
     * Cached so the same inflated hierarchy is reused when the fragment's view is recreated.
     */
    private View mainView;

    public FragmentPersonCenter() {
        mLogger = LoggerFactory.getLogger(getClass());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.activity_person_center, container, false);
            mLogger.info("mview  null inflate  view");
        } else {
            // A reused view may still be attached to the previous container. Returning it while it
            // has a parent would make the new container's addView throw IllegalStateException.
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
                mLogger.info("remove  view");
            }
        }

        // Runs on every onCreateView, so lookups and listeners are set again on the reused views.
        initView(mainView);
        // Must exist before onResume, which calls mDysso.isSessionValid().
        mDysso = Dysso.createInstance(getActivity());
        // Needs rltTitle, so it has to come after initView.
        handleExtraBundle();

        // 处理界面显示
        if (SpUtil.isLoginByTeacher(getActivity())) {
            // In teacher mode the "sold orders" entry replaces the buyer's order list.
            rltOrder.setVisibility(View.GONE);
            rltSaledOrder.setVisibility(View.VISIBLE);
        }
        return mainView;
    }

    /**
     * The "showTitle" argument is read by handleExtraBundle; a fragment created without arguments
     * has its title bar hidden.
     */
    public static FragmentPersonCenter getInstance(boolean showTitle) {
        FragmentPersonCenter fpc = new FragmentPersonCenter();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showTitle", showTitle);
        fpc.setArguments(bundle);
        return fpc;
    }

    private void handleExtraBundle() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            boolean isShowTitle = bundle.getBoolean("showTitle", false);
            rltTitle.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
        } else {
            rltTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so a login finished in LoginActivity shows when the user returns
        // here.
        isLogin = mDysso.isSessionValid();
        authInfo = AuthActivity.KXAuthInfo.getAuthInfo();
        mLogger.info("onResume()--" + isLogin);
        /**
         * get personal State
         */
        getStatusOfTeacher();
    }

    /**
     * Logged out: shows the placeholder name and hides logout and progress. Logged in: shows
     * progress and hides the status until a result arrives. Status 3 is rendered at once with no
     * request. Other statuses trigger the sync request when online and render the last known value
     * when offline.
     */
    private void getStatusOfTeacher() {

        if (!isLogin) {
            tvName.setText(getString(R.string.person_center_text));
            btnCancel.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);
            mLogger.info("IsTeacherStatus1---" + "LoginActivity" + "---" + IsTeacherStatus);
            if (authInfo != null) {
                try {
                    // If this throws, the exception is printed and the previous IsTeacherStatus is
                    // kept.
                    IsTeacherStatus = authInfo.getAuthStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mLogger.info("IsTeacherStatus2---" + "AuthActivity.KXAuthInfo.getAuthInfo()" + "---" + IsTeacherStatus);

            if (IsTeacherStatus == 3) {
                updateStatusUI();
            } else if (InternetUtil.hasInternet()) {
                try {
                    if (userName == null || "".equals(userName)) {
                        userName = Dysso.getUsrDataObj().getUsr();// 获取用户名
                    }
                    // The name is shown right away while the request is in flight; the status text
                    // stays hidden until updateStatusUI runs.
                    tvName.setText(userName);
                    // The response goes to SyncAuthToRcpBack, which then fetches the user info
                    // through get4TeacherStatusByNet.
                    H.doGet(Config.getSyncAuthToRcp(Dysso.getToken()), new SyncAuthToRcpBack());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                updateStatusUI();
            }

        }
    }

    /**
     * Final step of every status path: fills the name if missing, hides the progress bar and shows
     * the text for IsTeacherStatus.
     */
    private void updateStatusUI() {
        mLogger.info("IsTeacherStatus----switch---" + IsTeacherStatus);

        // 获取用户名
        if (userName == null || "".equals(userName)) {
            userName = Dysso.getUsrDataObj().getUsr();
        }
        tvName.setText(userName);
        mProgressBar.setVisibility(View.GONE);
        tvStatus.setVisibility(View.VISIBLE);
        switch (IsTeacherStatus) {
            case 1:
                tvStatus.setText("马上认证");
                break;
            case 2:
                tvStatus.setText("等待认证...");
                break;
            case 3:
                tvStatus.setText("已认证");
                isPassed = true;
                break;
            case 4:
                tvStatus.setText("认证失败");
                break;

            // Any other value leaves the status text as it was.
            default:
                break;
        }
    }

    private void initView(View mainView) {
        imgHead = (org.cny.awf.view.ImageView) mainView.findViewById(R.id.img_head); // 头像
        tvName = (TextView) mainView.findViewById(R.id.tv_name); // 名字
        rltMe = (RelativeLayout) mainView.findViewById(R.id.rlt_me); // 可点击状态
        rltSetting = (RelativeLayout) mainView.findViewById(R.id.rlt_setting); // 设置界面
        imgBack = (ImageView) mainView.findViewById(R.id.img_back);// 返回按钮
        btnCancel = (Button) mainView.findViewById(R.id.btn_cancel);// 注销按钮
        rltChange = (RelativeLayout) mainView.findViewById(R.id.rlt_change); // 切换
        tvChange = (TextView) mainView.findViewById(R.id.tv_change);// 切换文字展示
        imgChange = (ImageView) mainView.findViewById(R.id.img_change);// 切换图标显示
        rltOrder = (RelativeLayout) mainView.findViewById(R.id.rlt_order); // 全部订单
        // This view receives the swipe gesture set up at the end of this method.
        llt_parent = (LinearLayout) mainView.findViewById(R.id.llt_parent);// 测试秘密代码
        rltToBeTeacher = (RelativeLayout) mainView.findViewById(R.id.rlt_teacher_status);
        imgUserIcon = (ImageView) mainView.findViewById(R.id.img_user_photo);
        tvStatus = (TextView) mainView.findViewById(R.id.tv_status);
        rltTitle = (RelativeLayout) mainView.findViewById(R.id.rlv_title);
        rltSaledOrder = (RelativeLayout) mainView.findViewById(R.id.rlt_saled_order);
        mProgressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);

        btnCancel.setOnClickListener(this);
        rltMe.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        rltChange.setOnClickListener(this);
        rltOrder.setOnClickListener(this);
        rltToBeTeacher.setOnClickListener(this);
        rltSaledOrder.setOnClickListener(this);

        // Corner radius of 60 dp, converted to pixels for the current screen density.
        imgHead.setRoundCorner(ViewUtil.dip2px(getActivity(), 60));
        imgHead.setImageResource(R.drawable.user_head);

        // The entry offers the opposite mode: teachers see the way into the learning center,
        // students the way into the teaching center.
        if(SpUtil.isLoginByTeacher(getActivity())) {
            imgChange.setImageResource(R.drawable.ic_student);
            tvChange.setText("进入学习中心");
        } else {
            imgChange.setImageResource(R.drawable.ic_teacher);
            tvChange.setText("进入教学中心");
        }
        /**
         * 测试后门代码开启
         */
        llt_parent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN lets this view receive the matching ACTION_UP. All
                // other events return false.
                boolean ret = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // 点下时记录位置
                    ret = true;
                    lastDowny = event.getRawY();

                    // 如果距离上一次使用间隔时间超过500毫秒，清除计数
                    if ((System.currentTimeMillis() - lastScrollTime) > 500) {
                        // The 500 ms gap runs from the last counted swipe to this new touch-down,
                        // so slow swipes start counting again from zero.
                        scrollCount = 0;
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a release more than 30 px below the touch-down counts; shorter or
                    // upward moves neither count nor reset. Example: five quick downward swipes
                    // give counts 1 to 5. The fifth makes scrollCount 5 > 4 and opens
                    // ConfigSettingActivity. Later quick swipes open it again, because the count
                    // is not reset.
                    if ((event.getRawY() - lastDowny) > 30) { // 下滑时计数
                        scrollCount++;
                        lastScrollTime = System.currentTimeMillis();

                        if (scrollCount > 4) {
                            Intent intent = new Intent(getActivity(), ConfigSettingActivity.class);
                            startActivity(intent);
                        }

                    }
                }
                return ret;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.img_back) {
            getActivity().finish();
        } else if (id == R.id.rlt_me) { // 去展示用户信息
            if (!isLogin) { // 没登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }

        } else if (id != R.id.rlt_id) {

            if (id == R.id.rlt_setting) { // 页面跳转至我的设置信息
                ToastUtil.toastShort("跳转到我的设置页面咯");
            } else if (id == R.id.rlt_change) { // 点击切换
                if (!isLogin) { // 没登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if (SpUtil.isLoginByTeacher(getActivity())) {
                    changeToStudent();
                    ToastUtil.toastShort("切换学生中心成功...");
                } else {
                    changeToTeacher();
                    ToastUtil.toastShort("切换教学中心成功...");
                }
            } else if (id == R.id.btn_cancel) { // 点击注销
                userName = null;
                // The logout result is ignored; the local cleanup below runs without waiting for
                // it.
                Dysso.createInstance(getActivity()).logout(new LogoutListener() {

                    @Override
                    public void onLogout(String error) {
                    }

                });

                disconnectImSrv();

                // 清理cookie
                Tools.clearCookie(getActivity());
                ImSrv.logout(getActivity());
                // Both mode flags are cleared, so the next login starts in student mode.
                SpUtil.setIsTeacher(getActivity(), false);
                SpUtil.setIsLoginByTeacher(getActivity(), false);
                Intent welcomeIntent = new Intent(getActivity(), StudentMainActivity.class);
                // 设置退出登录状态的标志
                welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(welcomeIntent);

            } else if (id == R.id.rlt_order) { // 所有订单
                if (!isLogin) { // 没登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), OrderCenterActivity.class);
                    startActivity(intent);
                }

            } else if (id == R.id.rlt_teacher_status) { // 认证状态
                if (!isLogin) { // 没登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), AuthActivity.class);
                    // putExtra with authInfo compiles only if KXAuthInfo is Parcelable or
                    // Serializable.
                    intent.putExtra("authStatus", IsTeacherStatus);
                    intent.putExtra("authInfo", authInfo);
                    startActivity(intent);
                }

            } else if(id == R.id.rlt_saled_order) { // 所出的订单
                if(!isLogin) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSeller", true);
                    // Reuses FragmentOrderCenter in seller mode through the "isSeller" flag.
                    startActivity(CommonFragmentActivity.getStartIntent(getActivity(), FragmentOrderCenter.class, bundle));
                }
            }
        }
    }

    /**
     * @Description: 此方法目的在于用户注销时断开IM服务
     */
    private void disconnectImSrv() {
        // Only these two host activities get the IM broadcast switched off; any other host is left
        // unchanged.
        if (getActivity() instanceof StudentMainActivity) {
            StudentMainActivity sma = (StudentMainActivity) getActivity();
            sma.invokeFragmentIMBroadCast(false);
        } else if (getActivity() instanceof TeacherMainActivity) {
            TeacherMainActivity tma = (TeacherMainActivity) getActivity();
            tma.invokeFragmentIMBroadCast(false);
        }
    }

    private void handleData() {
        ImSrv.clearIMNotify(getActivity()); // 清除IM数据
    }

    /**
     * Clears IM notifications and sets the mode flag before starting StudentMainActivity. It then
     * finishes the current host so it leaves the back stack.
     */
    private void changeToStudent() {

        handleData();
        SpUtil.setIsLoginByTeacher(getActivity(), false);

        Intent welcomeIntent = new Intent(getActivity(), StudentMainActivity.class);
        startActivity(welcomeIntent);
        getActivity().finish();
    }

    /**
     * Same sequence as changeToStudent, but it also marks the user as a teacher and opens
     * TeacherMainActivity.
     */
    private void changeToTeacher() {
        if (!isLogin) { // 没登录
            ToastUtil.toastShort("请先登录");
        } else {

            handleData();
            SpUtil.setIsTeacher(getActivity(), true);
            SpUtil.setIsLoginByTeacher(getActivity(), true);

            Intent welcomeIntent = new Intent(getActivity(), TeacherMainActivity.class);
            startActivity(welcomeIntent);
            getActivity().finish();
        }
    }

    private void get4TeacherStatusByNet() {

        // The token goes in the query string; the log line below leaves it out.
        String httpUrl = com.dy.rcp.cofig.Config.getSrvAddr() + "usr/orgMgr/uInfo?token=" + Dysso.getToken();
        mLogger.info("doGet  http  url---" + com.dy.rcp.cofig.Config.getSrvAddr() + "usr/orgMgr/uInfo");
        H.doGet(getActivity(), httpUrl, new HCallback.HCacheCallback() {

            @Override
            public void onError(CBase pCBase, String pCacheData, Throwable pThrowable) throws Exception {
                // On a network error the screen falls back to the session's user name and the
                // status it already has.
                userName = Dysso.getUsrDataObj().getUsr();
                updateStatusUI();
                mLogger.error("get Teacher Status  error" + pThrowable.getMessage());
            }

            @Override
            public void onSuccess(CBase pCBase, HResp pResp, String pData) throws Exception {
                try {
                    Gson gson = new Gson();
                    final JSONObject obj = new JSONObject(pData);
                    // Code 0 means success. A missing "code", a missing data.user or a null
                    // getData() throws, and the catch below still renders the status.
                    int code = obj.getInt("code");
                    if (code == 0) {

                        userInfoChange = new UserInfoChange();
                        // Replaces the instance created just above with the parsed response.
                        userInfoChange = gson.fromJson(pData, new TypeToken<UserInfoChange>() {
                        }.getType());

                        mLogger.info("obj---" + obj.toString());
                        JSONObject attrs = obj.getJSONObject("data").getJSONObject("user");
                        mLogger.info("attrs---" + attrs.toString());

                        SpUtil.setIsHelpTeacher(getActivity(), userInfoChange.getData().getUser().isHelpTeacher());

                        // When the user attributes yield no auth info, IsTeacherStatus stays as it
                        // was. Otherwise the info is cached globally, so a later onResume with
                        // status 3 needs no request.
                        authInfo = LoginActivity.getSubmitAuthInfo(attrs);
                        if (authInfo != null) {
                            IsTeacherStatus = authInfo.getAuthStatus();
                            AuthActivity.KXAuthInfo.setAuthInfo(authInfo);
                        }
                        mLogger.info("IsTeacherStatus in  http----" + IsTeacherStatus);
                        if (authInfo != null) {
                            mLogger.info("Login.getAuthInfo.authInfo.getAuthStatus()-----" + authInfo.getAuthStatus() + "----"
                                    + authInfo.getName() + "----" + authInfo.getGrade() + "----" + authInfo.getContact());
                        }
                        userName = Dysso.getUsrDataObj().getUsr();
                        updateStatusUI();

                    } else if (code == 301) {
                        // 301 ends the session here: the view returns to its logged-out state,
                        // matching SyncAuthToRcpBack.
                        isLogin = false;
                        userName = null;
                        mProgressBar.setVisibility(View.GONE);
                        tvName.setText(getString(R.string.person_center_text));
                        tvStatus.setText("");
                        btnCancel.setVisibility(View.GONE);
                        ToastUtil.toastShort("请先登录");
                    } else {
                        // Any other code renders the status already known and shows the server's
                        // "msg".
                        updateStatusUI();
                        ToastUtil.toastShort(obj.getString("msg"));
                    }
                } catch (Exception e) {
                    updateStatusUI();
                    e.printStackTrace();
                    mLogger.error(e.getMessage());
                }
            }
        });

    }

    /**
     * 同步认证信息给rcp
     * 
     */
    protected class SyncAuthToRcpBack extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase pCBase, String pCacheData, Throwable pThrowable) throws Exception {
            // A failed sync still goes on to fetch the user info.
            get4TeacherStatusByNet();
        }

        @Override
        public void onSuccess(CBase pCBase, HResp pResp, String pData) throws Exception {
            try {
                final JSONObject obj = new JSONObject(pData);
                int code = obj.getInt("code");
                // Only code 301 stops the chain. Every other code, and an unparsable body, still
                // leads to get4TeacherStatusByNet.
                if (code == 301) {
                    isLogin = false;
                    userName = null;
                    mProgressBar.setVisibility(View.GONE);
                    tvName.setText(getString(R.string.person_center_text));
                    tvStatus.setText("");
                    btnCancel.setVisibility(View.GONE);
                    ToastUtil.toastShort("请先登录");
                } else {
                    get4TeacherStatusByNet();
                }
            } catch (JSONException e) {
                get4TeacherStatusByNet();
            }

        }

    }

}
