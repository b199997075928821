/*
 * Plays one course live stream with the Tencent TXLivePlayer and keeps a full-screen status
 * overlay in step with an integer playStatus. onCreateView reads the arguments and binds the
 * views, then shows the "requesting" overlay and sends two GET requests: one for the live info and
 * one for the user's appraisal. It also registers a local receiver for live-state and appraisal
 * broadcasts and a system connectivity receiver. LiveInfoCallBack stores the play URL and status,
 * and readyLive passes the status to setLiveData, which starts playback only for
 * PLAY_STATUS_LIVING. Player events, broadcasts, network changes, dialog buttons and lifecycle
 * callbacks all read and write the same flags: playStatus, mVideoPlay, mVideoPause, isMobileNetCan
 * and isLocalNetDisconnect.
 */
package com.dy.sdk.rtmp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.activity.ReportActivity;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.StatusBarTool;
import com.dy.sdk.view.SendAppraiseDialog;
import com.dy.sdk.view.dialog.CommonDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;

/**
 * The fragment is both the player's event listener and the single click listener for the five
 * clickable views that initEvents wires up.
 */
public class LivePlayerFragment extends RTMPBaseFragment implements ITXLivePlayListener, View.OnClickListener {
    private static final String TAG = LivePlayerFragment.class.getSimpleName();
    /**
     * Ids for setCacheStrategy; the CACHE_TIME values below are passed directly to the
     * TXLivePlayConfig cache-time setters.
     */
    private static final int CACHE_STRATEGY_FAST = 1;
    private static final int CACHE_STRATEGY_SMOOTH = 2;
    private static final int CACHE_STRATEGY_AUTO = 3;
    private static final int CACHE_TIME_FAST = 1;
    private static final int CACHE_TIME_SMOOTH = 5;
    private static final int CACHE_TIME_AUTO_MIN = 5;
    private static final int CACHE_TIME_AUTO_MAX = 10;
    private SendAppraiseDialog appraiseDialog;
    private AppraiseInfo appraiseInfo;
    /**
     * Created once in onCreateView and kept in the field, so a recreated view reuses the same
     * player.
     */
    private TXLivePlayer mLivePlayer = null;
    /**
     * True while play_live considers the stream started; play_live flips it, and stop paths
     * (onPause, end and disconnect events, dialog cancel) reset it to false.
     */
    private boolean mVideoPlay;
    /**
     * Passed to enableHardwareDecode on every startPlayRtmp; nothing in this class sets it to
     * true.
     */
    private boolean mHWDecode = false;
    private TXLivePlayConfig mPlayConfig;
    /**
     * Starts at 0, which matches no strategy id, so the first setCacheStrategy call always applies
     * its settings.
     */
    private int mCacheStrategy = 0;
    /**
     * Set in onPause and cleared in onResume; dealNET_Live_BroadCast will not auto-start playback
     * while it is true.
     */
    private boolean isActivityPause = false;
    /**
     * Only toggled for on-demand play types 2 to 4; live types never set it.
     */
    private boolean mVideoPause = false;
    /**
     * Assigned by checkPlayUrl: 0 is rtmp live, 1 is flv live, and 2, 3 and 4 are on-demand flv,
     * m3u8 and mp4. It is passed as the type argument of startPlay and picks between pause/resume
     * and stop/start.
     */
    private int mPlayType = 0;
    private android.widget.ImageView mLoadingView;
    public static final int ACTIVITY_TYPE_PUBLISH = 1;
    public static final int ACTIVITY_TYPE_LIVE_PLAY = 2;
    public static final int ACTIVITY_TYPE_VOD_PLAY = 3;
    /**
     * Replaced from the arguments in getFragmentArguments; checkPlayUrl accepts only LIVE_PLAY and
     * VOD_PLAY.
     */
    protected int mActivityType = ACTIVITY_TYPE_LIVE_PLAY;
    private boolean isTeacherPause = false;
    private String mLiveId;
    private String mCourseId;
    private String token;
    /**
     * Set as soon as the report screen is launched and never cleared, so one report is allowed per
     * fragment instance.
     */
    protected boolean isHasReport;
    /**
     * Set by the connectivity receiver; when the player reports event -2301, it decides between
     * the NET_DISCONNECT and PAUSE overlays.
     */
    private boolean isLocalNetDisconnect;

    private android.widget.ImageView iv_full_screen;
    private RelativeLayout rel_funct_view;
    private FrameLayout frame_root;
    private TextView tv_live_title;
    private android.widget.ImageView iv_video_back;
    private LinearLayout lin_appraise;
    private TextView tv_appraise;
    private LinearLayout lin_report;
    private String liveTitle;
    private LinearLayout lin_title_func;//title 和功能view

    private RelativeLayout rel_status_background;//显示状态的背景
    private ImageView civ_status_pic;//显示状态背景的图片
    private TextView tv_live_status_text;//显示状态背景里的文字
    protected static final String DIALOGTITLE = "提示";
    protected static final String TEXT_LIVE_REQUESTING = "直播连接中，请稍后...";
    protected static final String TEXT_LIVE_PAUSE = "主播离开一会，要等他哦";
    protected static final String TEXT_LIVE_END = "本次直播已经结束，期待下次再见";
    protected static final String TEXT_LIVE_NET_DISCONNECT = "网络好像断开了，快去看看吧";
    protected static final String TEXT_LIVE_NET_MOBILE = "当前网络不是WIFI连接，是否继续观看直播";
    protected static final String TEXT_LIVE_NOT_START = "主播正在来的路上，不要着急哦";
    protected static final String TEXT_LIVE_ILLEGAL = "该直播服务内容被多人举报涉嫌违规，已被管理员关闭，敬请谅解！";

    private LiveReceiver liveReceiver;
    /**
     * 网络广播
     */
    private NetReceiver netReceiver;
    /**
     * 直播播放状态 0为初始化正在连接,1为直播还没开始，2为正在直播，3为直播暂停，4为直播结束,5为网络断开,6为直播被管理员关闭
     */
    protected int playStatus;
    /**
     * The numeric order matters: NetReceiver acts only when the status is above NOT_START, and the
     * "live started" broadcast acts only when it is below LIVING or equal to PAUSE.
     */
    public static final int PLAY_STATUS_REQUESTING = 0;
    public static final int PLAY_STATUS_NOT_START = 1;
    public static final int PLAY_STATUS_LIVING = 2;
    public static final int PLAY_STATUS_PAUSE = 3;
    public static final int PLAY_STATUS_END = 4;
    public static final int PLAY_STATUS_NET_DISCONNECT = 5;
    public static final int PLAY_STATUS_DELETE = 6;
    private TXCloudVideoView mPlayerView;

    /**
     * Render mode 1 and rotation 0 are set in onCreate; changeOrientation switches the rotation
     * between 0 and 270, and the player applies it only on the next startPlayRtmp.
     */
    private int mCurrentRenderMode;
    private int mCurrentRenderRotation;
    private AppraiseCallBack appraiseCallBack;
    private LiveInfoCallBack liveInfoCallBack;
    private Gson gson;

    //网络流量是否能观看
    protected boolean isMobileNetCan = false;
    /**
     * Holds the most recently built dialog; the button listeners dismiss it through this field,
     * and dealNET_Live_BroadCast checks it so that a second network prompt is not stacked.
     */
    private CommonDialog dialog;
    /**
     * Join URL from the live-info response; while it is null or empty, isHasLiveInfo requests the
     * live info again.
     */
    private String liveUrl;

    /**
     * Builds the arguments bundle read by getFragmentArguments. The playType parameter is not
     * stored; the bundle always carries ACTIVITY_TYPE_LIVE_PLAY, so checkPlayUrl classifies these
     * URLs with the live rules.
     */
    public static Bundle setFragmentArguments(String courseId, String liveId, int playType, String token, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        bundle.putString("liveId", liveId);
        bundle.putInt("playType", ACTIVITY_TYPE_LIVE_PLAY);//固定为直播
        bundle.putString("token", token);
        bundle.putString("title", title);
        return bundle;
    }

    /**
     * Needs the bundle from setFragmentArguments; getArguments() returning null would throw here.
     * The keys must match the ones written there.
     */
    private void getFragmentArguments() {
        mActivityType = getArguments().getInt("playType");
        mCourseId = getArguments().getString("courseId");
        mLiveId = getArguments().getString("liveId");
        token = getArguments().getString("token");
        liveTitle = getArguments().getString("title");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentRenderMode = 1;
        mCurrentRenderRotation = 0;
        // This single config object is later changed by setCacheStrategy and re-applied on every
        // startPlayRtmp.
        mPlayConfig = new TXLivePlayConfig();
        RtmpLiveUtil.getRtmpLiveSoFile(H.CTX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is handed to the fragment manager, which
        // attaches it.
        View view = inflater.inflate(R.layout.fragment_rtmp_live, null);
        if (mLivePlayer == null) {
            mLivePlayer = new TXLivePlayer(getActivity());
        }
        // Must run before initFuncViews, which sets the title from liveTitle, and before the
        // requests, which need token and mLiveId.
        getFragmentArguments();
        //1.初始化View控件数据
        initViews(view);
        //2.初始化标题和功能模块,和直播大背景
        initFuncViews(view);
        initBackgroundViews(view);
        //3.设置监听
        initEvents();
        //4.设置直播界面显示状态
        setLiveData(PLAY_STATUS_REQUESTING);
        //5.网络请求
        getLiveInfoDatas();
        // Both requests are asynchronous, and their callbacks may arrive in either order.
        getAppraiseInfoDatas();
        //6.注册广播通知
        registerIMChange();
        // CONNECTIVITY_ACTION is a sticky broadcast, so a callback can arrive right after
        // registration. At that point playStatus is still REQUESTING, so NetReceiver ignores it.
        registerNetChange();
        return view;
    }

    /**
     * 设置直播背景的显示
     */
    private void setLiveStatusShow(boolean isShowBg, int id, String text) {
        if (isShowBg) {
            rel_status_background.setVisibility(View.VISIBLE);
            civ_status_pic.setImageResource(id);
            tv_live_status_text.setText(text);
        } else {
            rel_status_background.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        frame_root = (FrameLayout) view.findViewById(R.id.frame_root);
        mPlayerView = (TXCloudVideoView) view.findViewById(R.id.rtmp_view);
        mLoadingView = (android.widget.ImageView) view.findViewById(R.id.loadingImageView);
    }

    private void initFuncViews(View view) {
        rel_funct_view = (RelativeLayout) view.findViewById(R.id.rel_funct_view);
        lin_title_func = (LinearLayout) view.findViewById(R.id.lin_title_func);
        iv_full_screen = (android.widget.ImageView) view.findViewById(R.id.iv_full_screen);
        iv_video_back = (android.widget.ImageView) view.findViewById(R.id.view_video_back);
        lin_appraise = (LinearLayout) view.findViewById(R.id.lin_rtmp_appraise);
        tv_appraise = (TextView) view.findViewById(R.id.tv_rtmp_appraise);
        lin_report = (LinearLayout) view.findViewById(R.id.lin_rtmp_report);
        tv_live_title = (TextView) view.findViewById(R.id.tv_live_title);
        // Falls back to the literal live title when no title argument was given.
        tv_live_title.setText(liveTitle == null ? "直播" : liveTitle);
    }

    /**
     * 初始化直播大背景
     */
    private void initBackgroundViews(View view) {
        rel_status_background = (RelativeLayout) view.findViewById(R.id.rel_status_background);
        civ_status_pic = (ImageView) view.findViewById(R.id.civ_live_status_pic);
        tv_live_status_text = (TextView) view.findViewById(R.id.tv_live_status_text);
    }

    private void initEvents() {
        frame_root.setOnClickListener(this);
        iv_full_screen.setOnClickListener(this);
        iv_video_back.setOnClickListener(this);
        lin_appraise.setOnClickListener(this);
        lin_report.setOnClickListener(this);
    }

    /**
     * The callback object is created once and reused; isHasLiveInfo calls this method again to
     * retry a missing URL.
     */
    private void getLiveInfoDatas() {
        String liveInfoUrl = RtmpLiveUtil.getCourseLiveInfoURL(token, mLiveId);
        if (liveInfoCallBack == null) {
            liveInfoCallBack = new LiveInfoCallBack();
        }
        H.doGet(liveInfoUrl, liveInfoCallBack);
    }

    private void getAppraiseInfoDatas() {
        String liveInfoUrl = RtmpLiveUtil.getAppraiseInfoURL(token, mLiveId);
        if (appraiseCallBack == null) {
            appraiseCallBack = new AppraiseCallBack();
        }
        H.doGet(liveInfoUrl, appraiseCallBack);
    }

    /**
     * Only the LIVING status goes through the network check first. If initNet returns false, it
     * has already shown either the mobile-data dialog or the disconnect overlay. Every other
     * status is shown directly.
     */
    private void readyLive() {
        if (playStatus == PLAY_STATUS_LIVING) {
            boolean isWifi = initNet(getActivity());
            if (isWifi) {
                setLiveData(playStatus);
            }
        } else {
            setLiveData(playStatus);
        }
    }

    /**
     * Returns true on Wi-Fi, or on mobile data once the user has accepted it (isMobileNetCan). On
     * mobile data without that consent it opens the confirm dialog and returns false; with no
     * internet it shows the disconnect overlay and returns false. For example, on 4G with
     * isMobileNetCan false, it shows the dialog and the caller waits for the user's choice.
     */
    private boolean initNet(Context context) {
        boolean isWifi = true;
        if (!CTools.isWifiConnected(context)) {
            if (CTools.hasInternet(context)) {
                if (isMobileNetCan) {
                    return true;
                }
                initDialog(true, "取消", "确定", TEXT_LIVE_NET_MOBILE);
                isWifi = false;
            } else {
                setLiveData(PLAY_STATUS_NET_DISCONNECT);
                isWifi = false;
            }
        }
        return isWifi;
    }

    /**
     * isNetShow is true for the mobile-data prompt and false for the "closed by administrator"
     * notice; in the false case the right button finishes the activity. The dialog cannot be
     * cancelled by back or by an outside touch, so one of the two buttons must be pressed.
     */
    private void initDialog(final boolean isNetShow, String leftText, String rightText, String msg) {
        CommonDialog.TwoButtonBuilder cDialogBuilder = new CommonDialog.TwoButtonBuilder(getActivity());
        cDialogBuilder.setTitle(DIALOGTITLE);
        cDialogBuilder.setIsCanceledOnTouchOutside(false);
        cDialogBuilder.setIsCancelable(false);
        cDialogBuilder.setContentText(msg);
        cDialogBuilder.setLeftButtonText(leftText);
        cDialogBuilder.setRightButtonText(rightText);
        cDialogBuilder.setLeftClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(View view) {
                // Declining mobile data withdraws consent, shows the disconnect overlay and stops
                // the player with the last frame cleared.
                dialog.dismiss();
                isMobileNetCan = false;
                mVideoPlay = false;
                playStatus = PLAY_STATUS_NET_DISCONNECT;
                setLiveData(playStatus);
                stopPlayRtmp(true);
            }
        });
        cDialogBuilder.setRightClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(View view) {
                dialog.dismiss();
                // Accepting mobile data sets consent, then refetches any missing data and shows
                // "requesting". If the data is complete and the stream is not already playing, it
                // calls setLiveData again, which starts playback when the status is LIVING.
                if (isNetShow) {
                    isMobileNetCan = true;
                    int i = isHasLiveInfo();
                    if (i > 0) {
                        setLiveData(PLAY_STATUS_REQUESTING);
                    } else if (playStatus != PLAY_STATUS_LIVING || !mVideoPlay) {
                        setLiveData(playStatus);
                    }
                } else {
                    getActivity().finish();
                }
            }
        });
        dialog = cDialogBuilder.build();
        dialog.show();
    }

    /**
     * Maps a status to an overlay and does not assign playStatus; callers do that themselves, some
     * before and some after this call. Only LIVING starts playback, and DELETE changes nothing on
     * screen.
     */
    private void setLiveData(int status) {
        switch (status) {
            case PLAY_STATUS_REQUESTING:
                setLiveStatusShow(true, R.drawable.img_live_requesting, TEXT_LIVE_REQUESTING);
                break;
            case PLAY_STATUS_NOT_START://主播还没开始
                CToastUtil.toastLong(H.CTX, "直播还未开始");
                setLiveStatusShow(true, R.drawable.img_live_notstart, TEXT_LIVE_NOT_START);
                break;
            case PLAY_STATUS_LIVING:
                setLiveStatusShow(false, R.drawable.img_live_requesting, TEXT_LIVE_REQUESTING);
                // play_live toggles, so this starts playback only when mVideoPlay is false; the
                // callers check that flag before reaching here.
                play_live();
                isTeacherPause = false;
                // Requests the 5-to-10 automatic cache range; since setCacheStrategy returns early
                // for an unchanged value, only the first call has any effect.
                setCacheStrategy(CACHE_STRATEGY_AUTO);
                break;
            case PLAY_STATUS_PAUSE://主播暂停
                setLiveStatusShow(true, R.drawable.img_live_notstart, TEXT_LIVE_PAUSE);
                break;
            case PLAY_STATUS_END:
                CToastUtil.toastLong(H.CTX, "直播已结束");
                setLiveStatusShow(true, R.drawable.img_live_end, TEXT_LIVE_END);
                break;
            case PLAY_STATUS_NET_DISCONNECT:
                setLiveStatusShow(true, R.drawable.img_live_disconnect, TEXT_LIVE_NET_DISCONNECT);
                break;
            case PLAY_STATUS_DELETE:
                break;
        }
    }

    /**
     * "ON_TV" carries a live id and a state code handled in dealIM_Live_BroadCast;
     * "sendAppraiseBroadcast" refreshes the appraisal button from the dialog's text.
     */
    protected void registerIMChange() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ON_TV");
        mFilter.addAction("sendAppraiseBroadcast");
        liveReceiver = new LiveReceiver();
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLocalBroadcastManager.registerReceiver(liveReceiver, mFilter);
    }

    /**
     * Registered on the activity, not the local manager, because connectivity changes are system
     * broadcasts; onDestroy unregisters it from the same activity.
     */
    protected void registerNetChange() {
        IntentFilter mNetFilter = new IntentFilter();
        mNetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netReceiver = new NetReceiver();
        getActivity().registerReceiver(netReceiver, mNetFilter);
    }

    /**
     * Toggles playback. When mVideoPlay is true, on-demand types alternate between pause and
     * resume, and live types stop while keeping the last frame, then clear mVideoPlay. When it is
     * false, playback starts, and mVideoPlay is set only if startPlayRtmp succeeds, so a rejected
     * URL leaves the flag false and a later call tries again.
     */
    protected void play_live() {
        if (mVideoPlay) {
            // 2、3、4 为点播类型（flv、hls、mp4）
            if (mPlayType == 2 || mPlayType == 3 || mPlayType == 4) {
                if (mVideoPause) {
                    mLivePlayer.resume();
                } else {
                    mLivePlayer.pause();
                }
                mVideoPause = !mVideoPause;
            } else {
                stopPlayRtmp(false);
                mVideoPlay = !mVideoPlay;
            }
        } else {
            if (startPlayRtmp()) {
                mVideoPlay = !mVideoPlay;
            }
            isTeacherPause = false;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.frame_root) {
            // Tapping the video toggles the controls. Hiding them enters full screen; showing them
            // leaves full screen and pads the title row by the status-bar height so the row clears
            // the status bar.
            int statusHeight = StatusBarTool.getStatusBarHeight(getActivity());
            int visible = rel_funct_view.getVisibility();
            if (visible == View.VISIBLE) {
                ScreenUtil.full(getActivity(), true);
                rel_funct_view.setVisibility(View.GONE);
            } else {
                ScreenUtil.full(getActivity(), false);
                lin_title_func.setPadding(0, statusHeight, 0, 0);
                rel_funct_view.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_full_screen) {
            // false means switch rotation; only the portrait back path (true) would finish the
            // activity.
            changeOrientation(false);
        } else if (id == R.id.view_video_back) {
            getActivity().finish();
        } else if (id == R.id.lin_rtmp_appraise) {
            // Appraisal is blocked only for NOT_START and NET_DISCONNECT; every other status,
            // including REQUESTING, opens the dialog.
            if (playStatus == PLAY_STATUS_NOT_START) {
                CToastUtil.toastLong(H.CTX, "直播还没开始，等会再给我点赞吧！");
            } else if (playStatus == PLAY_STATUS_NET_DISCONNECT) {
                CToastUtil.toastLong(H.CTX, "网络断开了，等会再给我点赞吧！");
            } else {
                showAppraiseDialog();
            }
        } else if (id == R.id.lin_rtmp_report) {
            // Reporting is also blocked while still connecting; the flag below is set once the
            // screen is launched, whether or not a report is submitted.
            if (playStatus == PLAY_STATUS_NOT_START || playStatus == PLAY_STATUS_REQUESTING) {
                CToastUtil.toastLong(H.CTX, "直播还没开始，举报可是很吓人的！");
            } else if (playStatus == PLAY_STATUS_NET_DISCONNECT) {
                CToastUtil.toastLong(H.CTX, "网络断开了，先考虑考虑！");
            } else {
                if (isHasReport) {
                    CToastUtil.toastLong(H.CTX, "不能连续举报");
                } else {
                    Intent intent = ReportActivity.getJumpIntent(token, mLiveId, getActivity(), "live");
                    startActivity(intent);
                    isHasReport = true;
                }
            }
        }
    }

    /**
     * Pre-fills the dialog from the first app entry of the fetched appraisal. A vote score of 0 is
     * treated as "not appraised yet", so no text or update ids are set. Any exception while
     * reading, such as an empty apps list failing at get(0), is caught and leaves score 0 and an
     * empty uid.
     */
    private void showAppraiseDialog() {
        int score = 0;
        String uid = "";
        String appraiseText = null;
        String appraiseId = null;
        String appraiseContentId = null;
        try {
            if (appraiseInfo != null && appraiseInfo.getData() != null && appraiseInfo.getData().getApps() != null) {
                AppraiseInfo.AppraiseApps appraiseApps = appraiseInfo.getData().getApps().get(0);
                score = appraiseApps.scores.vote;
                appraiseId = appraiseApps.id;
                if (appraiseApps.contents != null && appraiseApps.contents.size() > 0) {
                    appraiseText = appraiseApps.contents.get(0).text;
                    appraiseContentId = appraiseApps.contents.get(0).cid;
                    uid = appraiseApps.contents.get(0).uid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is built once, so the uid captured on the first open is kept for later opens.
        if (appraiseDialog == null) {
            appraiseDialog = new SendAppraiseDialog(getActivity(), mLiveId, RtmpLiveUtil.getAppraiseAddr(), token, uid);
        }
        if (score != 0) {
            appraiseDialog.setText(score, appraiseText, false);
            appraiseDialog.setUpdateId(appraiseId, appraiseContentId);
        }
        appraiseDialog.show();
    }

    /**
     * The rotation goes from 0 to 270 (hiding the full-screen button) and from 270 back to 0
     * (showing it again). The activity orientation is then flipped to match. The new rotation
     * reaches the player only through setRenderRotation on the next startPlayRtmp. Nothing happens
     * before the player exists.
     */
    private void changeOrientation(boolean isPortraitBack) {
        if (mLivePlayer != null) {
            if (mCurrentRenderRotation == 0) {
                if (isPortraitBack) {
                    //竖屏时返回则直接关闭页面
                    getActivity().finish();
                    return;
                } else {
                    mCurrentRenderRotation = 270;
                    iv_full_screen.setVisibility(View.GONE);
                }
            } else if (mCurrentRenderRotation == 270) {
                mCurrentRenderRotation = 0;
                iv_full_screen.setVisibility(View.VISIBLE);
            }
            changeActOrientation(getActivity());
        }
    }

    /**
     * Decides from the current screen orientation, not from mCurrentRenderRotation, so the two
     * stay in step only when each change goes through changeOrientation.
     */
    private void changeActOrientation(Activity activity) {
        if (CTools.isScreenOrientationPortrait(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityPause = false;
        // 开始播放
        if (mVideoPlay && !mVideoPause) {
            if (mPlayType == 2 || mPlayType == 3 || mPlayType == 4) {
                if (mLivePlayer != null) {
                    mLivePlayer.resume();
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    startPlayRtmp();
                }
            }
        }
        if ((playStatus == PLAY_STATUS_LIVING) && !mVideoPlay) {//回来发现老师还在播课
            // mVideoPlay is false here, so play_live takes its start branch.
            play_live();
        }
        if (mPlayerView != null) {
            // The video view has lifecycle hooks of its own; onStop and onDestroy call the
            // matching pause and destroy.
            mPlayerView.onResume();
        }
    }

    /**
     * Every pause stops the stream, keeping the last frame, and clears mVideoPlay, so resuming
     * depends on the LIVING check in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        isActivityPause = true;
        // 去除时 停止播放
        mVideoPlay = false;
        stopPlayRtmp(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // On-demand types only pause here; live types on API 23 and later stop and clear the last
        // frame, on top of the stop already done in onPause.
        if (mPlayType == 2 || mPlayType == 3 || mPlayType == 4) {
            if (mLivePlayer != null) {
                mLivePlayer.pause();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                stopPlayRtmp(true);
            }
        }
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    /**
     * Both receivers are unregistered through getActivity(), so this relies on the fragment still
     * being attached. The fields are cleared so the null checks stay correct if this runs again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (liveReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(liveReceiver);
            liveReceiver = null;
        }
        if (netReceiver != null) {
            getActivity().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
    }


    /**
     * 整理rtmp直播 播放地址
     */
    private boolean checkPlayUrl(final String playUrl) {
        if (TextUtils.isEmpty(playUrl) || (!playUrl.startsWith("http://")
                && !playUrl.startsWith("https://") && !playUrl.startsWith("rtmp://"))) {
            Toast.makeText(getActivity().getApplicationContext(), "播放地址不合法，目前仅支持rtmp,flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
            return false;
        }

        switch (mActivityType) {
            case ACTIVITY_TYPE_LIVE_PLAY:
                if (playUrl.startsWith("rtmp://")) {
                    mPlayType = 0;
                } else if ((playUrl.startsWith("http://") || playUrl.startsWith("https://")) && playUrl.contains(".flv")) {
                    mPlayType = 1;
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "播放地址不合法，直播目前仅支持rtmp,flv播放方式!", Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case ACTIVITY_TYPE_VOD_PLAY:
                if (playUrl.startsWith("http://") || playUrl.startsWith("https://")) {
                    if (playUrl.contains(".flv")) {
                        mPlayType = 2;
                    } else if (playUrl.contains(".m3u8")) {
                        mPlayType = 3;
                    } else if (playUrl.toLowerCase().contains(".mp4")) {
                        mPlayType = 4;
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            default:
                Toast.makeText(getActivity().getApplicationContext(), "播放地址不合法，目前仅支持rtmp,flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
                return false;
        }
        return true;
    }

    private boolean startPlayRtmp() {
        boolean result = false;
        String playUrl = liveUrl;
        if (checkPlayUrl(playUrl)) {
            // The SDK version string is split on dots and logged only when it has at least three
            // parts.
            String[] ver = TXLiveBase.getSDKVersionStr().split("\\.");
            if (ver != null && ver.length >= 3) {
                Log.e("rtmp sdk", String.format("version:%s.%s.%s ", ver[0], ver[1], ver[2]));
            }
            // The view, listener and every setting are re-applied on each start because
            // stopPlayRtmp detaches the listener, and the rotation may have changed since the last
            // start.
            mLivePlayer.setPlayerView(mPlayerView);
            mLivePlayer.setPlayListener(this);
            mLivePlayer.enableHardwareDecode(mHWDecode);
            mLivePlayer.setRenderRotation(mCurrentRenderRotation);
            mLivePlayer.setRenderMode(mCurrentRenderMode);
            mLivePlayer.setConfig(mPlayConfig);
            int ret = mLivePlayer.startPlay(playUrl, mPlayType); // 0为成功
            // -2 only shows a toast; any result other than 0 leaves result false, so play_live
            // does not mark playback as started.
            if (ret == -2) {
                Toast.makeText(getActivity().getApplicationContext(), "非腾讯云链接地址，若要放开限制，请联系腾讯云商务团队", Toast.LENGTH_SHORT).show();
            }
            if (ret == 0) {
                startLoadingAnimation();
                result = true;
            }
        }
        return result;
    }

    /**
     * Hides the loading animation and detaches the listener before stopping; startPlayRtmp
     * attaches it again on the next start.
     */
    private void stopPlayRtmp(boolean isStopNotPause) {
        stopLoadingAnimation();
        if (mLivePlayer != null) {
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(isStopNotPause); // true代表清除最后一帧画面
        }
    }

    /**
     * Expects the loading view's drawable to be an AnimationDrawable; any other drawable would
     * throw ClassCastException in this cast and the one in stopLoadingAnimation.
     */
    private void startLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mLoadingView.getDrawable()).start();
        }
    }

    private void stopLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            ((AnimationDrawable) mLoadingView.getDrawable()).stop();
        }
    }


    @Override
    public void onPlayEvent(int event, Bundle param) {
        switch (event) {
            case 2004://开始播放
                playStatus = PLAY_STATUS_LIVING;
                stopLoadingAnimation();
                break;
            case -2301://网络断开
                stopPlayRtmp(true);
                if (isLocalNetDisconnect) {
                    playStatus = PLAY_STATUS_NET_DISCONNECT;//因为网络而停止的所以为这个状态
                } else {
                    playStatus = PLAY_STATUS_PAUSE;
                }
                setLiveData(playStatus);
                mVideoPlay = false;
                mVideoPause = false;
                break;
            case 2006://播放结束
                stopPlayRtmp(true);
                setLiveData(PLAY_STATUS_END);
                playStatus = PLAY_STATUS_END;
                mVideoPlay = false;
                mVideoPause = false;
                break;
            case 2007://加载中
                startLoadingAnimation();
                break;
        }

        // param is read unconditionally, so every event is expected to carry a bundle.
        String msg = param.getString("EVT_DESCRIPTION");
        Log.e("[liveEvent]", "[liveEvent]" + msg + "\n");
        if (event >= 0) {
            if (event == 2004) {
                stopLoadingAnimation();
            }
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    /**
     * Returns at once if the strategy is unchanged. FAST auto-adjusts with min and max both set to
     * 1, SMOOTH turns auto-adjust off with a fixed cache time of 5, and AUTO auto-adjusts between
     * 5 and 10. Each case pushes the shared config to mLivePlayer, which must already exist, and
     * startPlayRtmp re-applies it on later starts.
     */
    public void setCacheStrategy(int nCacheStrategy) {
        if (mCacheStrategy == nCacheStrategy)
            return;
        mCacheStrategy = nCacheStrategy;
        switch (nCacheStrategy) {
            case CACHE_STRATEGY_FAST:
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_FAST);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                mLivePlayer.setConfig(mPlayConfig);
                break;
            case CACHE_STRATEGY_SMOOTH:
                mPlayConfig.setAutoAdjustCacheTime(false);
                mPlayConfig.setCacheTime(CACHE_TIME_SMOOTH);
                mLivePlayer.setConfig(mPlayConfig);
                break;
            case CACHE_STRATEGY_AUTO:
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_AUTO_MAX);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_AUTO_MIN);
                mLivePlayer.setConfig(mPlayConfig);
                break;
            default:
                break;
        }
    }

    /**
     * Called only when playStatus is above NOT_START. With a network: END and DELETE are left
     * alone, and the disconnect flag is cleared. On Wi-Fi, missing data is refetched; otherwise,
     * if the fragment is in the foreground and nothing is playing, playback starts for any status
     * other than LIVING. On mobile data, it only toasts if consent was already given, or else
     * prompts. Without a network it only sets the flag and toasts; the player's own -2301 event
     * does the stopping.
     */
    protected void dealNET_Live_BroadCast() {
        ConnectivityManager mConnectManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetInfo = mConnectManager.getActiveNetworkInfo();
        if (mNetInfo != null && mNetInfo.isAvailable()) {//网络连接
            if ((playStatus == PLAY_STATUS_END || playStatus == PLAY_STATUS_DELETE)) {
                return;
            }
            isLocalNetDisconnect = false;
            int type = mNetInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                int i = isHasLiveInfo();
                if (i > 0) {
                    setLiveData(PLAY_STATUS_REQUESTING);
                } else {
                    if (!isActivityPause && (playStatus != PLAY_STATUS_LIVING) && !mVideoPlay) {
                        play_live();
                        setLiveStatusShow(false, R.drawable.img_live_requesting, TEXT_LIVE_REQUESTING);
                        CToastUtil.toastShort(H.CTX, "现在有Wifi，随便看直播！");
                    }
                }
            } else {
                if (isMobileNetCan) {
                    CToastUtil.toastShort(H.CTX, "你要用手机卡的流量，我不会拦着你哈！");
                } else {
                    //直播在播放、暂停或断网状态下才弹出流量提示框
                    if ((playStatus == PLAY_STATUS_LIVING || playStatus == PLAY_STATUS_PAUSE || playStatus == PLAY_STATUS_NET_DISCONNECT)
                            && (dialog == null || !dialog.isShowing())) {
                        // The dialog check prevents repeated connectivity broadcasts from stacking
                        // several identical prompts.
                        initDialog(true, "取消", "确定", TEXT_LIVE_NET_MOBILE);
                    }
                }
            }
        } else {//网络没有连接
            isLocalNetDisconnect = true;
            CToastUtil.toastShort(H.CTX, "网络断开了,快看看！");
        }
    }

    /**
     * Returns how many of the two data sets are missing (0, 1 or 2) and starts a fresh request for
     * each one. For example, a null liveUrl with appraisal data present returns 1 and sends only
     * the live-info request. Callers treat any value above 0 as "show requesting and wait".
     */
    private int isHasLiveInfo() {
        int i = 0;
        if (liveUrl == null || "".equals(liveUrl)) {
            i++;
            getLiveInfoDatas();
        }
        if (appraiseInfo == null) {
            i++;
            getAppraiseInfoDatas();
        }
        return i;
    }

    /**
     * Broadcasts for other live ids are ignored; mLiveId must be non-null because equals is called
     * on it. Type 3 starts playback only if nothing is playing and the status is REQUESTING,
     * NOT_START or PAUSE. Type 4 only updates the flags, with no overlay change and no player
     * stop. Types 5 and 7 stop the player and show the end overlay. Type 6 opens the one-button
     * dialog, which finishes the activity. Other types, including the default 0, do nothing.
     */
    protected void dealIM_Live_BroadCast(Intent intent) {
        String liveId = intent.getStringExtra("id");
        if (mLiveId.equals(liveId)) {
            int status = intent.getIntExtra("type", 0);
            switch (status) {
                case 3://直播开始
                    isTeacherPause = false;
                    if (!mVideoPlay && ((playStatus < PLAY_STATUS_LIVING) || (playStatus == PLAY_STATUS_PAUSE))) {//老师暂停
                        // setLiveData runs before playStatus is set, so the LIVING value is stored
                        // only after play_live has been attempted.
                        setLiveData(PLAY_STATUS_LIVING);//直播已经开始
                        playStatus = PLAY_STATUS_LIVING;
                    }
                    break;
                case 4://直播暂停
                    isTeacherPause = true;
                    mVideoPlay = false;
                    playStatus = PLAY_STATUS_PAUSE;
                    break;
                case 5://直播结束
                    isTeacherPause = true;
                    playStatus = PLAY_STATUS_END;
                    mVideoPlay = false;
                    mVideoPause = false;
                    stopPlayRtmp(true);
                    setLiveData(PLAY_STATUS_END);//直播已经结束
                    break;
                case 6://被管理员关闭
                    isTeacherPause = true;
                    initDialog(false, null, "关闭", TEXT_LIVE_ILLEGAL);
                    break;
                case 7:
                    isTeacherPause = true;
                    playStatus = PLAY_STATUS_END;
                    mVideoPlay = false;
                    mVideoPause = false;
                    stopPlayRtmp(true);
                    setLiveData(PLAY_STATUS_END);//直播已经结束
                    break;
            }
        }
    }

    /**
     * Any non-empty appraisal text marks the button as done and disables it; null or empty text
     * re-enables it.
     */
    protected void dealAPPRAISE_BroadCast(String text) {
        if (text != null && !"".equals(text)) {
            tv_appraise.setText("已评价");
            lin_appraise.setEnabled(false);
        } else {
            tv_appraise.setText("评价");
            lin_appraise.setEnabled(true);
        }
    }

    /**
     * The appraisal broadcast is acted on only after showAppraiseDialog has created the dialog,
     * since the text is read from it.
     */
    public class LiveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ON_TV".equals(action)) {
                dealIM_Live_BroadCast(intent);
            } else if ("sendAppraiseBroadcast".equals(action)) {
                if (appraiseDialog != null) {
                    String text = appraiseDialog.getContent();
                    dealAPPRAISE_BroadCast(text);
                }
            }
        }
    }

    public class NetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Statuses REQUESTING and NOT_START are ignored, so network changes before the
                // stream has been live (or before the live-info reply) do not trigger playback or
                // prompts.
                if (playStatus > PLAY_STATUS_NOT_START) {
                    dealNET_Live_BroadCast();
                }
            }
        }
    }

    /**
     * 获取评价数据
     */
    class AppraiseCallBack extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String o, Throwable throwable) throws Exception {
            //返回失败展示本地数据
            if (o != null && !"".equals(o)) {
                dealAppraise(o);
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String o) throws Exception {
            dealAppraise(o);
        }

        /**
         * The parsed result replaces appraiseInfo, which showAppraiseDialog and isHasLiveInfo also
         * read. If fromJson throws JsonSyntaxException, the assignment does not happen, so the
         * previous appraiseInfo stays and text stays null, which resets the button to "评价".
         */
        private void dealAppraise(String data) {
            String text = null;
            try {
                if (gson == null) {
                    gson = new Gson();
                }
                appraiseInfo = gson.fromJson(data, AppraiseInfo.class);
                //设置是否评价
                if (appraiseInfo != null && appraiseInfo.getData() != null && appraiseInfo.getData().getApps() != null) {
                    AppraiseInfo.AppraiseApps appraiseApps = appraiseInfo.getData().getApps().get(0);
                    if (appraiseApps.contents != null && appraiseApps.contents.size() > 0) {
                        text = appraiseApps.contents.get(0).text;
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            dealAPPRAISE_BroadCast(text);
        }
    }

    /**
     * 获取直播数据
     */
    class LiveInfoCallBack extends HCallback.HCacheCallback {


        @Override
        public void onError(CBase cBase, String o, Throwable throwable) throws Exception {
            playStatus = PLAY_STATUS_NET_DISCONNECT;
            setLiveData(playStatus);
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String o) throws Exception {
            if (gson == null) {
                gson = new Gson();
            }
            try {
                RtmpLiveInfo liveInfo = gson.fromJson(o, RtmpLiveInfo.class);
                if (liveInfo != null) {
                    if (liveInfo.getCode() == 0) {
                        int status = liveInfo.getData().getStatus();
                        liveUrl = liveInfo.getData().getAttendeeJoinURL();
                        switch (status) {
                            case 0:
                                playStatus = PLAY_STATUS_REQUESTING;
                                break;
                            case 100://未开始
                                playStatus = PLAY_STATUS_NOT_START;
                                break;
                            case 200://直播中
                                playStatus = PLAY_STATUS_LIVING;
                                break;
                            case 300://暂停
                                playStatus = PLAY_STATUS_PAUSE;
                                break;
                            case 400://结束
                                playStatus = PLAY_STATUS_END;
                                break;
                            case 500://被管理员关闭
                                playStatus = PLAY_STATUS_DELETE;
                                CToastUtil.toastLong(H.CTX, "直播已被管理员关闭");
                                // Returns so that readyLive is not run for a stream the
                                // administrator has closed.
                                getActivity().finish();
                                return;
                        }
                        readyLive();
                    } else {
                        CToastUtil.toastLong(H.CTX, "liveInfo code is not 0.");
                        getActivity().finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CToastUtil.toastLong(H.CTX, "数据解析有问题了，咋整？");
            }
        }
    }
}
