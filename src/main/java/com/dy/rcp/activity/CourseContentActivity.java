/*
 * Shows a course's study page in a Crosswalk-based web layout and plays videos the page asks for
 * in an embedded SurfaceView player. onCreate reads the course fields from the "Course_ID" bundle
 * extra, wires the top and bottom bars, starts the directory request (old or new format, chosen by
 * linkId) and the IM group request, and registers a local receiver for new IM messages. The page
 * URL is loaded only when the web layout reports onInitWebComplete, after which the page calls
 * back through JsInterface to open pictures, practice papers, links or videos. Player state lives
 * in shared fields (mediaPlayer, currentPosition, PauseFlag, isCompletion, isFirstCreateSurface,
 * isFromHomeInto). A background thread posts to handler every 500 ms to move the seek bar, and
 * stop() tears down both player and thread.
 */
package com.dy.rcp.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.imsa.msl.IM;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.bean.CourseDirectoryData;
import com.dy.rcp.bean.CourseDirectoryData.CourseItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.listener.TouchAnimationListener;
import com.dy.rcp.util.DateUtil;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcp.view.CourseStudyPopWindow;
import com.dy.rcp.view.adapter.CourseDirectoryPopExpAdapter;
import com.dy.rcp.view.adapter.CourseDirectoryPopExpAdapter.CourseSection;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcpsdk.R;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.sdk.crosswalk.XWebLayout.InitWebComplete;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HCallback.HCacheCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 课程内容界面
 */
public class CourseContentActivity extends BaseActivity implements OnClickListener, OnSeekBarChangeListener, InitWebComplete {
    private final static Logger L = LoggerFactory.getLogger(CourseContentActivity.class);
    /**
     * Class name followed by "--->", used as the prefix of Log and System.out messages from the
     * player code.
     */
    private final String TAG = CourseContentActivity.class.getName() + "--->";


    /**
     * Read from the bundle key "ID". It is appended to the study URL, the old directory URL and
     * the IM group query, and is sent as the note "key".
     */
    private int courseId;
    private String courseName;
    /**
     * An empty string or "0" opens the study page without a target. Any other value is sent as
     * "&target=". It is cleared each time the directory popup is opened.
     */
    private String autoSkipId;
    /**
     * Defaults to 0 when the bundle has no "uid". jumpIMChat treats 0 as having no teacher to chat
     * with.
     */
    private int authorId;
    /**
     * An empty string or "0" selects the old directory API and CourseDirectory parsing. Any other
     * value selects the new API and fills directoryContentNew.
     */
    private String linkId = "";
    private CourseDetail courseDetail;

    /**
     * Key of the outer bundle extra. The keys below, and "detail", are looked up inside that
     * bundle.
     */
    private static final String COURSE_ID = "Course_ID";// 课程id
    private static final String ID = "ID";// 课程id
    private static final String COURSE_NAME = "courseName";// 课程名字
    private static final String SKIP_ID = "skipId";// 跳转id
    private static final String UID = "uid";// 作者id
    private static final String LINK_ID = "linkId";// 目录需要
    /**
     * Rebuilt on every directory button click. It stays null until the first click, which
     * expandGroupItem and getPopuWindow depend on.
     */
    private CourseStudyPopWindow directoryPop;//目录弹窗
    /**
     * Filled only on the old path (linkId empty or "0"), by doDirectoryCallBreakResult.
     */
    private CourseDirectory directoryContent;//旧版目录内容
    private View directory_layoutview;//目录view
    /**
     * Filled only on the new path, and only when the response code is 0.
     */
    private CourseDirectoryData directoryContentNew;// 新版目录内容

    /**
     * 选择播放视频
     */
    private Thread thread;
    /**
     * Loop condition of the seek bar thread. stop(), finish() and the player's error listener all
     * clear it, so the thread stops posting after its current sleep.
     */
    private boolean isPlaying;

    /**
     * 视频播放 必需
     */
    private MediaPlayer mediaPlayer;
    /**
     * True means paused. The play/pause button branches on it. Completion sets it to true, so the
     * next click seeks to currentPosition (then 0) and restarts the video.
     */
    private boolean PauseFlag = false;// 视频暂停和播放
    /**
     * Playback position in milliseconds. It is saved on pause and when the surface is destroyed,
     * and onPrepared seeks to it. For example, leaving the screen at 42000 ms resumes from 42000.
     */
    private int currentPosition = 0;
    /**
     * While true, the handler shows the total duration as the elapsed time. A new video, a drag or
     * a resume clears it.
     */
    private boolean isCompletion = false;
    /**
     * Only the first surfaceCreated starts playback by itself. Later videos are started directly
     * from clickWebVideo. onDestroy resets it.
     */
    private boolean isFirstCreateSurface = true;
    /**
     * Set in onResume while the player is visible, so the next surfaceCreated prepares the video
     * paused at the saved position.
     */
    private boolean isFromHomeInto = false;
    /**
     * Limits the no-network toast to once per prepared video. updateSeekBar resets it.
     */
    private boolean isHasShowNoNet = false;//是否弹出过请检查网络连接是否
    /**
     * Set after the first page load finishes. hidePopGoWebview runs its JavaScript jump only once
     * this is true.
     */
    private boolean onloadfinish = false;

    /**
     * 视频播放View
     */
    private LinearLayout frameVideo, lin_topMenu, lin_function_menu, mainview;
    private TextView tv_real_time, tv_all_time;
    private ImageView iv_play_pause_video, iv_video_close, iv_full_screen, iv_video_back;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private SeekBar sb_video;
    private ProgressBar pb_video_loading;
    /**
     * Full URL of the current video, compared with each new request so the same video is not
     * reloaded.
     */
    private String videoUrl;// 视频播放地址

    /**
     * Bottom bar container, hidden while in landscape and shown again in portrait.
     */
    private View view_bottom_menu;//视频播放底部槽
    private LinearLayout lin_bottom_menu, lin_group, lin_note, lin_write_note;
    private RelativeLayout rel_teacher;
    private ImageView iv_close_note, iv_msg_red_point;
    private EditText et_note;
    private Button btn_send_note;

    private View rel_directory, rel_exit, rel_dynamic, rel_review;//目录,退出,讨论区,复习
    /**
     * Null until the group request succeeds. jumpIMChat(true) refuses to open a chat while it is
     * null or empty.
     */
    private String im_GroupId;//群id
    /**
     * Compared with post-increment against 2. The checks at values 0 and 1 pass and the one at 2
     * fails, so at most three group requests are made in all.
     */
    private int imGroupTries;//群id 已重试次数
    /**
     * Registered in onCreate and unregistered in onDestroy through the same LocalBroadcastManager.
     */
    private HasIMNewMsgReceiver unReadMsgReceiver;//新消息接收器

    /**
     * Created lazily by initLoadDialog. dismissLoadDialog both dismisses and nulls it, so a later
     * show needs initLoadDialog to build a new one.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * 检查视频播放时间进度条
     */
    private Handler handler = new Handler() {
        // The handler is created while the activity is constructed, so it is bound to the main
        // looper and can touch views. Only what == 0, sent by the seek bar thread, is handled. The
        // null check skips messages queued after stop() released the player.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && mediaPlayer != null) {
                if (!InternetUtil.hasInternet(getApplicationContext())) {
                    if (!isHasShowNoNet) {
                        ToastUtil.toastLong("请检查网络是否连接");
                        isHasShowNoNet = true;
                    }
                }

                // The seek bar's max is the duration in milliseconds (set in updateSeekBar), so
                // progress is also in milliseconds.
                sb_video.setProgress(mediaPlayer.getCurrentPosition());
                String realTime = DateUtil.milliseconds2Time(mediaPlayer.getCurrentPosition());
                tv_real_time.setText(realTime);

                // After completion the label shows the full duration; for a 90000 ms video, that
                // is its formatted length instead of the last polled position.
                if (isCompletion) {
                    tv_real_time.setText(DateUtil.milliseconds2Time(mediaPlayer.getDuration()));
                }
            }
        }
    };

    /**
     * crosswalk路由
     */
    private XWebLayout xWebLayout;
    /**
     * Application object cast to RCPApp. Its discussion handler receives message 0 after a note is
     * saved.
     */
    private RCPApp shareHandler;
    private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
    private MyCrossWalkClient crossWalkClient;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 当前为横屏
            LayoutParams lp = frameVideo.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            frameVideo.setLayoutParams(lp);

            lin_function_menu = (LinearLayout) this.findViewById(R.id.lin_function_menu);

            iv_full_screen.setImageResource(R.drawable.iv_exit_full);
            showOrHideView(iv_video_close, View.GONE);
            showOrHideView(iv_video_back, View.VISIBLE);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LayoutParams lp = frameVideo.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = ViewUtil.dip2px(this, 200);
            frameVideo.setLayoutParams(lp);

            lin_function_menu = (LinearLayout) this.findViewById(R.id.lin_function_menu);

            iv_full_screen.setImageResource(R.drawable.iv_video_expand);
            showOrHideView(iv_video_close, View.VISIBLE);
            showOrHideView(iv_video_back, View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the layout containing the XWebLayout is inflated by setContentView.
        XWebLayout.isMustDownCrossWalk = false;

        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // The "Course_ID" bundle must be present. "skipId", "uid" and "linkId" fall back to "", 0
        // and "", while "detail" may be absent and then stays null.
        courseId = intent.getBundleExtra(COURSE_ID).getInt(ID);
        courseName = intent.getBundleExtra(COURSE_ID).getString(COURSE_NAME);
        autoSkipId = intent.getBundleExtra(COURSE_ID).getString(SKIP_ID, "");
        authorId = intent.getBundleExtra(COURSE_ID).getInt(UID, 0);
        linkId = intent.getBundleExtra(COURSE_ID).getString(LINK_ID, "");
        courseDetail = (CourseDetail) getIntent().getBundleExtra(COURSE_ID).getSerializable("detail");

        setContentView(R.layout.activity_course_content);
        mainview = (LinearLayout) this.findViewById(R.id.course_rootview);
        lin_topMenu = (LinearLayout) this.findViewById(R.id.titlelayout);
        xWebLayout = (XWebLayout) this.findViewById(R.id.course_xweblayout);
        // Page loading is deferred to onInitWebComplete, which the web layout calls through this
        // listener.
        xWebLayout.setInitCompleteListener(this);

        initLoadDialog();
        shareHandler = (RCPApp) getApplication();
        courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();

        initBotNoteBar();
        initTitleContent();

        // The directory request runs in the background. The directory button reports no directory
        // until one of its callbacks has parsed data.
        loaddirectoryData();// 加载目录结构数据

        initLoadDialog();
        getIM_GroupId();//获取课程群组id
        registerIMNewMsg();//注册新消息接收器
    }

    /**
     * 初始化底部bar
     */
    private void initBotNoteBar() {
        view_bottom_menu = findViewById(R.id.lin_course_study_bottom);
        lin_bottom_menu = (LinearLayout) findViewById(R.id.lin_bottom_menu);
        lin_group = (LinearLayout) findViewById(R.id.lin_group);
        rel_teacher = (RelativeLayout) findViewById(R.id.rel_teacher);
        iv_msg_red_point = (ImageView) findViewById(R.id.iv_red_point);
        lin_note = (LinearLayout) findViewById(R.id.lin_note);
        lin_write_note = (LinearLayout) findViewById(R.id.lin_bottom_write_note);
        iv_close_note = (ImageView) findViewById(R.id.iv_close_note);
        et_note = (EditText) findViewById(R.id.et_course_content_edit_note);
        btn_send_note = (Button) findViewById(R.id.btn_course_content_send_note);

        lin_group.setOnClickListener(this);
        rel_teacher.setOnClickListener(new TeacherClickListener());
        lin_note.setOnClickListener(this);
        iv_close_note.setOnClickListener(this);
        btn_send_note.setOnClickListener(this);
    }

    /**
     * 初始化顶部
     */
    private void initTitleContent() {
        rel_exit = findViewById(R.id.rela_exit);
        rel_exit.setOnClickListener(new ExitClickListener());
        rel_directory = findViewById(R.id.rela_directory);
        rel_directory.setOnClickListener(new DirectoryClickListener());
        rel_dynamic = findViewById(R.id.rela_dynamic);
        rel_dynamic.setOnClickListener(new DynamicCilckListener());
        //复习按钮
        rel_review = findViewById(R.id.rel_course_study_review);
        rel_review.setOnClickListener(this);
    }

    @Override
    public void onInitWebComplete() {
        try {
            String url;
            if ("".equals(autoSkipId) || "0".equals(autoSkipId)) {
                url = Config.getCourseContentStudyURL() + courseId + "&token=" + Dysso.getToken();
            } else {
                url = Config.getCourseContentStudyURL() + courseId + "&target=" + autoSkipId + "&token=" + Dysso.getToken();
            }
            Log.i("AAAAA", Config.getCourseContentStudyURL() + courseId);

            Tools.getUserAgent(xWebLayout.getInstance());//user-agent 打印测试
            // A long press brings the top menu back, and the touch listener animates it while the
            // page is used.
            xWebLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ViewUtil.showTopMenu(lin_topMenu, true);
                    return true;
                }
            });
            xWebLayout.setOnTouchListener(new TouchAnimationListener(lin_topMenu, 0));
            xWebLayout.load(url, null);
            crossWalkClient = new MyCrossWalkClient();
            xWebLayout.setXWebLayoutClient(crossWalkClient);

            // Exposes JsInterface to page script under the name NativeJsInterface, which the page
            // uses to request pictures, videos, practice papers and links.
            xWebLayout.addJSInterface(new JsInterface(), "NativeJsInterface");//javascript 交互
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toastLong("未找到链接地址");
            this.finish();
        }
    }

    /**
     * 内部类负责拦截WebView请求
     */
    private class MyCrossWalkClient extends XWebLayout.XWebLayoutClient {
        public MyCrossWalkClient() {
            super();
        }

        @Override
        public void onLoadFinished(View view, String url) {
            super.onLoadFinished(view, url);
            Log.e("TAG", "onLoadFinished");
            CourseContentActivity.this.onloadfinish = true;
            dismissLoadDialog();
        }

        @Override
        public void onLoadStarted(View view, String url) {
            super.onLoadStarted(view, url);
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void shouldOverrideUrlLoading(View view, String url) {
            super.shouldOverrideUrlLoading(view, url);
        }
    }


    /**
     * js交互实现类
     */
    private class JsInterface {

        /**
         * Both annotations are present so the method is exposed through either the system WebView
         * bridge or the Crosswalk bridge.
         */
        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String clickOnePhoto(String photoUrl) {
            Log.e("TAG+one", photoUrl + "");
            // Wraps the single URL so the same picture viewer path as clickPhotoDoc can be used.
            final String[] photos = {photoUrl};
            // Bridge calls arrive off the UI thread, so the view and activity work is posted with
            // runOnUiThread. Every bridge method returns null to the page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clickPicture(photos);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String clickPhotoDoc(final String[] photos) {
            Log.e("TAG+s", photos.length + "——" + photos.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clickPicture(photos);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String clickVideo(final String video_Url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clickWebVideo(video_Url);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String clickPractice(int paperId, int bankId, int p2bId, int answerId, String status, String submitTime) {
            clickWebPractice(paperId, bankId, p2bId, answerId, status, submitTime);
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String clickLink(final String linkUrl, final int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clickWebLink(linkUrl, type);
                }
            });
            return null;
        }
    }

    /**
     * Builds the dialog only when none exists. The same instance is shared by page loading and
     * note sending.
     */
    private void initLoadDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "数据加载中,请稍等...");
        }
    }

    /**
     * Acts only when the dialog is showing. A created but unshown dialog is kept for reuse.
     */
    private void dismissLoadDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Needs at least one URL. The inline video is stopped and hidden before the viewer opens with
     * the "PhotoUrl" array.
     */
    public void clickPicture(String[] photos) {
        if (photos != null && photos.length >= 1) {
            hideAndStopVideo();

            Intent i_pic = new Intent(this, PhotoViewPagerActivity.class);
            i_pic.putExtra("PhotoUrl", photos);
            i_pic.putExtra("TitleContent", "课程学习");
            startActivity(i_pic);
        } else {
            ToastUtil.toastLong("服务器资源没有找到，请尝试重新进入学习页");
        }
    }

    /**
     * Passes the page's values under the viewer's keys, with answerId stored as "aid" and
     * isShowExplain always true.
     */
    public void clickWebPractice(int paperId, int bankId, int p2bId, int answerId, String status, String submitTime) {
        Bundle bundle = new Bundle();
        bundle.putInt("paperId", paperId);
        bundle.putInt("bankId", bankId);
        bundle.putInt("p2bId", p2bId);
        bundle.putInt("aid", answerId);
        bundle.putBoolean("isShowExplain", true);
        bundle.putString("status", status);
        bundle.putString("submitTime", submitTime);
        this.startAct(this, EbsMainActivity.class, bundle);
    }

    public void clickWebVideo(String video_Url) {
        // Nothing is played without a network connection or with an empty URL; each case shows a
        // toast instead.
        if (!InternetUtil.hasInternet(getApplicationContext())) {
            ToastUtil.toastLong("请检查网络是否连接");
        } else {
            if (video_Url != null && !video_Url.equals("")) {
                String videoPath;
                // A URL not containing "http" is treated as server-relative. It gets the server
                // address in front and "&token=" at the end, so it has to carry its own query
                // string, e.g. "/v?id=5" becomes address + "/v?id=5&token=…".
                if (!video_Url.contains("http")) {
                    videoPath = Config.getSrvAddr() + video_Url + "&token=" + Dysso.getToken();
                } else {
                    videoPath = video_Url;
                }

                // Requesting the URL that is already loaded only shows a toast. A different URL
                // first stops and releases the current player.
                if (mediaPlayer != null) {
                    if (videoUrl.equals(videoPath)) {
                        ToastUtil.toastShort("视频正在播放");
                        return;
                    } else {
                        stop();
                    }
                }
                Log.e("TAG+video", video_Url + "");
                // Resets state so the new video starts at 0 and is not prepared paused.
                isCompletion = false;
                isFromHomeInto = false;
                videoUrl = videoPath;
                currentPosition = 0;
                showOrHideView(lin_topMenu, View.VISIBLE);
                // On the first video, or after the frame was hidden, initVideo builds the views,
                // player and surface callback. The first surface creation then starts playback.
                if (frameVideo == null || frameVideo.getVisibility() == View.GONE) {
                    initVideo();
                }
                // After the first surface creation, surfaceCreated no longer starts playback
                // except on resume, so later videos are started here.
                if (!isFirstCreateSurface) {
                    play_video(false);
                }
            } else {
                ToastUtil.toastLong("视频没有找到，请尝试重新进入学习页");
            }
        }
    }

    public void clickWebLink(String linkUrl, int type) {
        // Ignores null, empty and the literal text "null". Any video playing inline is stopped
        // before leaving.
        if (linkUrl != null && !linkUrl.equals("") && !linkUrl.equals("null")) {
            hideAndStopVideo();
            // type 0 opens CourseNewVideoActivity with the URL. Any other type opens
            // CourseNewLinkActivity with the course fields, page 0 and hasPurchased true.
            if (type == 0) {
                Intent intent = new Intent(this, CourseNewVideoActivity.class);
                intent.putExtra("VideoUrl", linkUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                //普通链接
                Bundle bundle = new Bundle();
                bundle.putString("LinkUrl", linkUrl);
                bundle.putInt("courseId", courseId);
                bundle.putString("courseName", courseName);
                bundle.putInt("pageNumber", 0);
                bundle.putInt("courseAuthorId", authorId);
                bundle.putBoolean("hasPurchased", true);
                startAct(this, CourseNewLinkActivity.class, bundle);
            }
        }
    }

    /**
     * Fades the frame in and sets the 200 dp portrait height only when the frame is hidden. It
     * shows the loading spinner and creates the player and surface holder only if they are
     * missing.
     */
    private void initVideo() {
        frameVideo = (LinearLayout) findViewById(R.id.frame_dialog_video);
        if (frameVideo != null && frameVideo.getVisibility() == View.GONE) {
            ViewUtil.setAlpha(frameVideo, 0f, 1f);
            showOrHideView(frameVideo, View.VISIBLE);
            LayoutParams lp = frameVideo.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = ViewUtil.dip2px(this, 200);
            frameVideo.setLayoutParams(lp);
        }
        lin_function_menu = (LinearLayout) this.findViewById(R.id.lin_function_menu);

        pb_video_loading = (ProgressBar) this.findViewById(R.id.pb_video_loading);
        pb_video_loading.setVisibility(View.VISIBLE);

        surfaceView = (SurfaceView) this.findViewById(R.id.sv_course_detail);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the video toggles the control bar together with the close button in
                // portrait, or with the back arrow in landscape.
                if (ViewUtil.isScreenOrientationPortrait(v.getContext())) {
                    // 当前为竖屏
                    if (lin_function_menu.getVisibility() == View.GONE) {
                        showOrHideView(iv_video_close, View.VISIBLE);
                        showOrHideView(lin_function_menu, View.VISIBLE);
                    } else {
                        showOrHideView(iv_video_close, View.GONE);
                        showOrHideView(lin_function_menu, View.GONE);
                    }
                } else {
                    if (lin_function_menu.getVisibility() == View.GONE) {
                        showOrHideView(iv_video_back, View.VISIBLE);
                        showOrHideView(lin_function_menu, View.VISIBLE);
                    } else {
                        showOrHideView(iv_video_back, View.GONE);
                        showOrHideView(lin_function_menu, View.GONE);
                    }
                }
            }
        });
        iv_video_back = (ImageView) this.findViewById(R.id.iv_video_back);
        iv_video_close = (ImageView) this.findViewById(R.id.iv_video_close);
        sb_video = (SeekBar) this.findViewById(R.id.sb_video_progress);
        iv_play_pause_video = (ImageView) this.findViewById(R.id.btn_play_pause_video);
        iv_full_screen = (ImageView) this.findViewById(R.id.btn_full_screen);
        tv_real_time = (TextView) this.findViewById(R.id.tv_video_real_time);
        tv_all_time = (TextView) this.findViewById(R.id.tv_video_all_time);

        iv_video_back.setOnClickListener(this);
        iv_video_close.setOnClickListener(this);
        iv_play_pause_video.setOnClickListener(this);
        iv_full_screen.setOnClickListener(this);
        sb_video.setOnSeekBarChangeListener(this);

        // The play button stays disabled until onPrepared enables it, so it cannot act on a player
        // that is still preparing.
        iv_play_pause_video.setEnabled(false);
        iv_play_pause_video.setClickable(false);

        if (mediaPlayer == null) {
            initMediaPlayer();
        }
        if (surfaceHolder == null) {
            initSurfaceHolder();
        }
    }

    /**
     * 初始化视频播放 必需
     */
    private void initMediaPlayer() {
        if (mediaPlayer != null) {
            Log.e(TAG, "mediaPlayer not null");
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Marks the video as finished and paused with the pause icon. Resetting
                // currentPosition to 0 makes the next play start from the beginning.
                isCompletion = true;
                PauseFlag = true;
                iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
                currentPosition = 0;
                System.out.println(TAG + "mediaPlayeron-Completion");
            }
        });

        mediaPlayer.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Releases and nulls the player so the next play request builds a new one.
                // isPlaying = false ends the seek bar loop. Returning false makes MediaPlayer also
                // call the completion listener.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                isPlaying = false;
                System.out.println(TAG + "mediaPlayeron-Error");
                ToastUtil.toastLong("未找到视频资源");

                return false;
            }
        });
    }

    /**
     * 初始化视频界面 必需
     */
    private void initSurfaceHolder() {
        if (surfaceHolder != null) {
            Log.e(TAG, "surfaceHolder not null");
            return;
        }
        surfaceHolder = surfaceView.getHolder();
        if (android.os.Build.VERSION.SDK_INT <= 14) {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The display surface is gone, so the position is saved and the player is
                // released. The next surface creation can then rebuild it at that position.
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    stop();
                }
                Log.e(TAG, "surfaceHolder -destroy");
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The first creation plays from currentPosition. A creation after onResume
                // prepares the video and pauses it at the saved position. isFirstCreateSurface is
                // cleared even when there is no network.
                if (InternetUtil.hasInternet(getApplicationContext())) {
                    if (isFirstCreateSurface) {
                        play_video(false);
                    }
                    if (isFromHomeInto) {
                        play_video(true);
                        isFromHomeInto = false;
                    }
                } else {
                    ToastUtil.toastLong("请检查网络是否连接");
                }
                isFirstCreateSurface = false;

                Log.e(TAG, "surfaceHolder -create");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });
    }

    /**
     * Creates the player and holder if needed, sets the source and display, and prepares
     * asynchronously. Exceptions from these calls are only printed. isShouldPause true starts and
     * then immediately pauses, which leaves the first frame shown at the saved position.
     */
    private void play_video(final boolean isShouldPause) {
        if (mediaPlayer == null) {
            initMediaPlayer();
        }
        if (surfaceHolder == null) {
            initSurfaceHolder();
        }
        try {
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The play icon is shown while playing and the pause icon while paused,
                    // matching the toggle in onClick.
                    iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
                    iv_play_pause_video.setEnabled(true);
                    iv_play_pause_video.setClickable(true);
                    pb_video_loading.setVisibility(View.GONE);

                    // Seeks before start, so both resume and seek bar drags continue from
                    // currentPosition.
                    mediaPlayer.seekTo(currentPosition);
                    mediaPlayer.start();
                    updateSeekBar();

                    if (isShouldPause) {
                        iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
                        mediaPlayer.pause();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动滚动进度条
     */
    private void updateSeekBar() {
        isHasShowNoNet = false;
        // 视频时间
        String allTime = DateUtil.milliseconds2Time(mediaPlayer.getDuration());
        sb_video.setMax(mediaPlayer.getDuration());
        tv_all_time.setText("/" + allTime);

        thread = new Thread() {
            @Override
            public void run() {
                try {
                    isPlaying = true;
                    while (isPlaying) {
                        handler.sendEmptyMessage(0);
                        sleep(500);// 0.5秒刷新进度
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Forwards the new intent to the web layout only. getIntent() still returns the intent that
     * started the screen.
     */
    protected void onNewIntent(Intent intent) {
        if (xWebLayout != null) {
            xWebLayout.onNewIntent(intent);
        }
    }

    /**
     * Forwards activity results so the web layout can handle requests it started.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (xWebLayout != null) {
            xWebLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onResume() {
        super.onResume();
        if (xWebLayout != null) {
            xWebLayout.onResume();
        }

        if (frameVideo != null && frameVideo.getVisibility() == View.VISIBLE) {
            isFromHomeInto = true;
            PauseFlag = true;// 默认是暂停
            sb_video.setProgress(currentPosition);
            // 播放按钮不可用
            iv_play_pause_video.setEnabled(false);
            iv_play_pause_video.setClickable(false);
            //视频播放
            initMediaPlayer();
            initSurfaceHolder();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.hideTopMenu(lin_topMenu);
                }
            }, 3000);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        // Pauses the player and switches to the pause icon. onResume later sets PauseFlag to true
        // to match.
        super.onPause();
        if (xWebLayout != null) {
            xWebLayout.onPause();
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            if (iv_play_pause_video != null) {
                iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
            }
        }
    }

    @Override
    public void finish() {
        isPlaying = false;
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (xWebLayout != null) {
            xWebLayout.onDestroy();
        }
        dismissLoadDialog();
        stop();
        isFirstCreateSurface = true;
        directoryPop = null;
        directory_layoutview = null;
        courseDiscussOneHandler = null;
        handler = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unReadMsgReceiver);
    }

    // 目录内容数据接口回调
    protected HCacheCallback cback = new HCacheCallback() {
        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            if (cache != null && !"".equals(cache)) {
                if ("".equals(linkId) || "0".equals(linkId)) {
                    doDirectoryCallBreakResult(cache);
                } else {
                    dealDirectoryDatas(cache);
                }
            }
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            L.info(data);
            if (data != null && !"".equals(data)) {
                if ("".equals(linkId) || "0".equals(linkId)) {
                    doDirectoryCallBreakResult(data);
                } else {
                    dealDirectoryDatas(data);
                }
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            L.error(err.toString());
            ToastUtil.toastLong("请检查网络是否连接");
        }

    };

    /**
     * 获取课程目录
     */
    private void loaddirectoryData() {
        L.info(Config.getCourseDirectoryURL() + courseId);
        if ("".equals(linkId) || "0".equals(linkId)) {//旧版
            L.info("old version");
            H.doGet(Config.getCourseDirectoryURL() + courseId, cback);
        } else {//新版
            L.info("new version");
            H.doGet(Config.getCourseDirectoryURLNew(linkId, authorId), cback);
        }
    }

    /**
     * 处理新版目录接口数据
     */
    private void dealDirectoryDatas(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int code = object.optInt("code");
            if (code == 0) {
                JSONObject json = object.getJSONObject("data");
                if (json == null) {
                    ToastUtil.toastLong("该课程没有目录");
                    return;
                } else {
                    Gson gson = new Gson();
                    List<CourseItem> itemList = gson.fromJson(json.get("items").toString(), new TypeToken<ArrayList<CourseItem>>() {
                    }.getType());
                    directoryContentNew = new CourseDirectoryData();
                    directoryContentNew.setCode(0);
                    directoryContentNew.setItems(itemList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.error(e.getMessage());
            ToastUtil.toastLong("该课程没有目录");
        }
    }

    /**
     * 处理旧版目录接口数据
     */
    private void doDirectoryCallBreakResult(String t) {
        L.info("doDirectoryCallBreakResult()");
        try {
            Gson gson = new Gson();
            directoryContent = gson.fromJson(t, CourseDirectory.class);
        } catch (Exception e) {
            e.printStackTrace();
            L.error(e.getMessage());
            ToastUtil.toastLong("该课程没有目录");
        }
    }

    /**
     * 获取课程群ID
     */
    private void getIM_GroupId() {
        // Retries have no delay and stop after two, or once the screen is closing. A non-zero code
        // re-requests after showing the server's "msg", and a network error re-requests while the
        // device reports a connection.
        H.doGet(Config.getCourseStudyIMGroupURL() + "?cid=" + courseId, new HCacheCallback() {

            @Override
            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                if (data != null) {
                    JSONObject json = new JSONObject(data);
                    if (json != null && json.getInt("code") == 0) {
                        JSONObject jsonData = json.getJSONObject("data");
                        im_GroupId = jsonData.getString("ugid");
                    } else {
                        String msg = json.get("msg").toString();
                        ToastUtil.toastLong(msg);
                        if (imGroupTries++ < 2 && !isFinishing()) {
                            getIM_GroupId();
                        }
                    }
                }
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) throws Exception {
                if (InternetUtil.hasInternet(getApplicationContext()) && imGroupTries++ < 2 && !isFinishing()) {
                    getIM_GroupId();
                }
            }
        });
    }

    /**
     * Listens for the local broadcast action "ON_IMC". Each one may light the red dot on the
     * teacher button.
     */
    private void registerIMNewMsg() {
        unReadMsgReceiver = new HasIMNewMsgReceiver();
        LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(this);
        lbc.registerReceiver(unReadMsgReceiver, new IntentFilter("ON_IMC"));
    }

    /**
     * 展开二级目录某一条数据
     */
    public void expandGroupItem(int groupPosition, boolean isAllClose) {
        ExpandableListView exp = directoryPop.getExpListview_directory();
        if (exp == null || exp.getExpandableListAdapter() == null) {
            return;
        }
        for (int i = 0; i < ((CourseDirectoryPopExpAdapter) exp.getExpandableListAdapter()).getGroupCount(); i++) {
            if (i == groupPosition && !isAllClose) {
                exp.expandGroup(i);
                ((CourseDirectoryPopExpAdapter) exp.getExpandableListAdapter()).getGroup(i).isopen = true;
            } else {
                exp.collapseGroup(i);
                ((CourseDirectoryPopExpAdapter) exp.getExpandableListAdapter()).getGroup(i).isopen = false;
            }
        }
    }

    /**
     * Hides the popup, then asks the page to jump to the section once it has loaded. For tid 57
     * the loaded URL is javascript:jumpPage("57").
     */
    public void hidePopGoWebview(CourseSection coursesection) {
        if (this.directoryPop != null && this.directoryPop.isShowing()) {
            this.directoryPop.hidePop();
        }
        if (this.onloadfinish) {
            xWebLayout.load("javascript:jumpPage(\"" + coursesection.tid + "\")", null);
        }
    }

    /**
     * Teacher chat uses authorId and group chat uses im_GroupId. A non-empty string returned by
     * IM.startChat, other than "null", is shown as a toast.
     */
    private void jumpIMChat(boolean isIMGroup) {
        String callback;
        if (!isIMGroup) {
            if (authorId == 0) {
                ToastUtil.toastLong("未找到老师");
                return;
            }
            callback = IM.startChat(this, authorId);
        } else {
            if (im_GroupId == null || "".equals(im_GroupId)) {
                ToastUtil.toastLong("未找到群组");
                return;
            }
            callback = IM.startChat(this, im_GroupId);
        }
        if (!"null".equals(callback) && !"".equals(callback)) {
            ToastUtil.toastLong(callback);
        }
    }

    /**
     * 禁用返回键js弹Back键event问题
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissLoadDialog();
            loadingDialog = null;
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    // 目录弹窗按钮
    private class DirectoryClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (directoryContentNew == null && directoryContent == null) {
                Tools.toastLong(CourseContentActivity.this, "当前课程无目录");
            } else {
                autoSkipId = "";
                directory_layoutview = getLayoutInflater().inflate(R.layout.pop_left_course_content, null, false);

                if (!"".equals(linkId) && !"0".equals(linkId)) {//新版
                    directoryPop = new CourseStudyPopWindow(CourseContentActivity.this, directoryContentNew, autoSkipId, directory_layoutview, linkId);
                } else {//旧版
                    directoryPop = new CourseStudyPopWindow(CourseContentActivity.this, directoryContent, autoSkipId, directory_layoutview);
                }

                directoryPop.showAtLocation(mainview, Gravity.LEFT | Gravity.TOP, 0, 0);
                directoryPop.setChildTextClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // Clears the background at once and dismisses the popup after 250 ms,
                        // while the page jump starts right away. Returning false leaves the list's
                        // default child-click handling in place.
                        if (directoryPop != null && directoryPop.isShowing()) {
                            directoryPop.setPopSpaceTransparent();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    directoryPop.dismiss();
                                }
                            }, 250);
                        }
                        hidePopGoWebview((CourseSection) directoryPop.getExpDirectoryAdapter().getChild(groupPosition, childPosition));
                        return false;
                    }
                });
            }
        }

    }

    /**
     * 退出页面按钮
     */
    private class ExitClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (xWebLayout.canGoBack()) {
                xWebLayout.goBack();
            } else {
                CourseContentActivity.this.finish();
            }
        }

    }

    /**
     * 讨论区
     */
    private class DynamicCilckListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("courseId", courseId);
            bundle.putString("courseName", courseName);
            bundle.putInt("pageNumber", 0);
            bundle.putInt("courseAuthorId", authorId);
            bundle.putBoolean("hasPurchased", true);

            Intent courseDynamic = new Intent();
            courseDynamic.setClass(CourseContentActivity.this, CourseDynamicActivity.class);
            courseDynamic.putExtras(bundle);
            CourseContentActivity.this.startActivity(courseDynamic);

            CourseContentActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

    /**
     * 老师按钮,IM聊天
     */
    private class TeacherClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            iv_msg_red_point.clearAnimation();
            iv_msg_red_point.setVisibility(View.GONE);
            jumpIMChat(false);
        }
    }

    /**
     * 接收IM信息
     */
    private class HasIMNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (iv_msg_red_point != null && iv_msg_red_point.getVisibility() == View.GONE) {
                ViewUtil.setAlpha(iv_msg_red_point, 0.0F, 1.0F, 2000L, Animation.RESTART);
                iv_msg_red_point.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null until the directory button has been clicked once.
     */
    public PopupWindow getPopuWindow() {
        return directoryPop;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lin_group) {
            jumpIMChat(true);
        } else if (id == R.id.lin_note) {
            showWriteNote();
        } else if (id == R.id.iv_close_note) {
            hideWriteNote();
        } else if (id == R.id.rel_course_study_review) {//复习
            // Opens the course detail screen with checkedId 1, and passes the detail object only
            // when the starting bundle had one.
            Bundle bundle = new Bundle();
            bundle.putInt("checkedId", 1);
            bundle.putInt("courseId", courseId);
            bundle.putInt("uid", authorId);
            bundle.putBoolean("hasPurchased", true);

            if (courseDetail != null) {
                bundle.putSerializable("detail", courseDetail);
            }

            startAct(this, CourseDetailExtendActivity.class, bundle);
        } else if (id == R.id.btn_course_content_send_note) {
            // The dialog is shown before validation. The text is trimmed, so a whitespace-only
            // note counts as empty and is rejected with the dialog dismissed.
            initLoadDialog();
            loadingDialog.show();

            String name, msg;
            name = "学习笔记";
            msg = et_note.getText().toString().trim();
            if (name.equals("") || msg.equals("")) {
                dismissLoadDialog();
                ToastUtil.toastLong("内容不能为空");
            } else {
                // Sends type=NOTE, the fixed name, the note, key=courseId, m=C and the token. Only
                // msg goes through Uri.encode, so "a b" is sent as "a%20b". The log line leaves
                // out the token and shows the raw text.
                H.doGet(Config.getAddCDynamicASKURL() + "type=NOTE&name=" + name + "&msg=" + Uri.encode(msg) + "&key=" + courseId + "&m=C&token=" + Dysso.getToken(), sendCallBack);
                L.info(Config.getAddCDynamicASKURL() + "type=NOTE&name=" + name + "&msg=" + msg + "&key=" + courseId + "&m=C");
            }
        } else if (id == R.id.iv_video_back) {
            changeOrientation();
        } else if (id == R.id.iv_video_close) {
            hideAndStopVideo();
            surfaceView.invalidate();
            surfaceView.setVisibility(View.GONE);
        } else if (id == R.id.btn_play_pause_video) {
            // Pausing saves the position. Resuming seeks back to it, which after completion is 0,
            // so the video replays. With no player (after an error), the saved URL is prepared
            // again.
            if (mediaPlayer != null) {
                if (!PauseFlag) {
                    mediaPlayer.pause();
                    iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
                    currentPosition = mediaPlayer.getCurrentPosition();
                    PauseFlag = true;
                } else {
                    mediaPlayer.seekTo(currentPosition);
                    mediaPlayer.start();
                    iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
                    PauseFlag = false;
                    isCompletion = false;
                }
            } else {
                play_video(false);
            }
        } else if (id == R.id.btn_full_screen) {
            changeOrientation();
        }
    }

    // 响应网络返回ui变化
    protected HCallback.HCacheCallback sendCallBack = new HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dismissLoadDialog();
            try {
                JSONObject json = new JSONObject(data.toString());
                int code = (Integer) json.get("code");
                if (code == 0) {
                    ToastUtil.toastLong("笔记保存成功");
                    et_note.setText("");// 清空文本框
                    Message msg = new Message();
                    msg.what = 0;
                    courseDiscussOneHandler.sendMessage(msg);
                } else {
                    ToastUtil.toastLong("笔记保存失败");
                    L.info("笔记保存失败：code=" + code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                L.error("解析发送返回的数据失败", e.getMessage());
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            dismissLoadDialog();
            ToastUtil.toastLong("笔记保存失败");
        }
    };

    /**
     * Swaps the bottom bar for the note editor and shows the keyboard on it.
     */
    private void showWriteNote() {
        lin_bottom_menu.setVisibility(View.GONE);
        lin_write_note.setVisibility(View.VISIBLE);
        Tools.showOrHideSoftInput(true, et_note);
    }

    /**
     * Hides the keyboard before swapping the bars back.
     */
    private void hideWriteNote() {
        Tools.showOrHideSoftInput(false, et_note);
        lin_bottom_menu.setVisibility(View.VISIBLE);
        lin_write_note.setVisibility(View.GONE);
    }

    /**
     * Going to landscape hides the keyboard and both menus before forcing the orientation. Going
     * back to portrait restores them afterwards. The frame is resized in onConfigurationChanged.
     */
    private void changeOrientation() {
        if (ViewUtil.isScreenOrientationPortrait(this)) {
            // 当前为竖屏,变成横屏
            Tools.showOrHideSoftInput(false, et_note);
            showOrHideView(lin_topMenu, View.GONE);
            showOrHideView(view_bottom_menu, View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showOrHideView(lin_topMenu, View.VISIBLE);
            showOrHideView(view_bottom_menu, View.VISIBLE);
        }
    }

    private void showOrHideView(View view, int state_visibility) {
        view.setVisibility(state_visibility);
    }

    /**
     * The fade-out and time label reset happen only while the frame is visible, but stop() always
     * runs.
     */
    private void hideAndStopVideo() {
        if (frameVideo != null && frameVideo.getVisibility() == View.VISIBLE) {
            tv_real_time.setText("00:00");
            ViewUtil.setAlpha(frameVideo, 1f, 0f);
            showOrHideView(frameVideo, View.GONE);
        }
        stop();
    }

    /**
     * Ends the loop and clears the pause state. The seek bar is reset and the player released only
     * when one exists, because sb_video is set up alongside it. Interrupting the thread wakes it
     * from sleep so it exits.
     */
    private void stop() {
        isPlaying = false;
        PauseFlag = false;
        if (mediaPlayer != null) {
            sb_video.setProgress(0);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (thread != null) {
            try {
                thread.interrupt();
                thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
    }

    /**
     * Left empty: position changes are applied only when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        isCompletion = false;
        currentPosition = progress;

        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        } else {
            play_video(false);
        }
    }
}
