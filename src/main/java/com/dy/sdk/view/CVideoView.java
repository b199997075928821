/*
 * A video player widget that inflates a layout holding a SurfaceView and playback controls, and
 * drives a MediaPlayer that draws onto that surface. A play overload checks the path and network,
 * releases any earlier player, and registers the surface callback. It then either starts
 * play_video at once, when the surface is valid, or leaves surfaceCreated to start it. play_video
 * prepares the player asynchronously; onPrepared seeks to currentPosition, starts playback and
 * launches a thread that sends message 0 every 500 ms, and the handler turns each message into a
 * seek bar and time update. Surface destruction saves the position to a record file. The host must
 * forward onPause through pause(boolean, boolean) and call stop() to end a session.
 */
package com.dy.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.listener.ObserverTree;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.CVideoRecordUtil;
import com.dy.sdk.utils.VoicePlayer;
import com.dy.sdk.utils.ali.ALiUrlHelper;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view is its own click listener for six child views. Of the SeekBar callbacks only
 * onStopTrackingTouch acts, and the video size callback is empty.
 */
public class CVideoView extends RelativeLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "CVideoView";
    private static final Logger L = LoggerFactory.getLogger(CVideoView.class);
    protected RelativeLayout.LayoutParams initParams;
    /**
     * True when the next playOrPause should resume rather than pause; set by pause, completion and
     * both stop methods, cleared when playback starts.
     */
    protected boolean PauseFlag = false;
    private Handler handler;
    protected MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    protected SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback surfaceCallback;
    // 是否有播放在等待播放层创建
    private boolean isWaitSurface = false;
    /**
     * Millisecond offset that startPlay seeks to before starting; updated by pause, surface
     * destruction and seek bar release, and reset to 0 on completion so a replay starts from the
     * beginning.
     */
    protected int currentPosition = 0;
    private TextView tv_real_time;
    private TextView tv_all_time;
    /**
     * Polling thread created in updateSeekBar; it loops while isPlaying is true and is interrupted
     * by the stop methods.
     */
    protected Thread thread;
    private ProgressBar pb_video_loading;
    private SeekBar sb_video;
    private ImageView iv_video_back;
    private RelativeLayout frameVideo;
    private ImageView iv_play_pause_video;
    private ImageView iv_video_close;
    private ImageView iv_full_screen;
    private LinearLayout lin_center_pause_flag;
    protected boolean isBigScreen = false;
    protected boolean isDefaultBigScreen = false;
    private int screenHeight;
    private int screenWidth;
    /**
     * Stays true until the first surfaceCreated or the first direct play_video from play, and
     * decides whether play may defer to a later surface creation.
     */
    protected boolean isFirstCreateSurface = true;
    protected int initWidth;
    protected int initHeight;
    private LinearLayout lin_function_menu;
    protected boolean isShowFunction = true;
    // 是否是本地视频文件
    protected boolean isLocaleVideo = false;
    // 是否已播放完成
    protected boolean isCompletion = false;
    // 是否有提示无网络操作.如果已经显示了，就不再显示了
    protected boolean isHasShowNoNet = false;
    // 是否处于活动 onPause状态
    protected boolean isActivityPause = false;
    // 活动主页面，后台播放，视频会处于什么状态值，播放/暂停
    protected boolean isPlayResume = false;
    protected ObserverTree.VideoCompleteListener completeListener;
    // 视频地址
    protected String videoUrl;
    protected boolean isVideoShowing;
    protected boolean isPlaying;
    protected boolean isCanPlay;
    // 播放记录文件名
    protected final String videoRecord = "video_record.txt";
    /**
     * Millisecond window that separates a single tap from a double tap on the video frame; also
     * the delay before the tap runnable runs.
     */
    private final int TIME_CLICK_DOUBLE_ACTION = 200;
    /**
     * Height in dp, converted with dip2px, used when no usable small-screen height is known.
     */
    private final int DefaultHeight = 200;
    private Context context;
    private ScreenClickListener screenClickListener;
    protected long clickTime;

    /**
     * Runs TIME_CLICK_DOUBLE_ACTION ms after a first tap and compares the time against the latest
     * tap. Example: tap at t=0 posts this runnable; a second tap at t=150 only moves clickTime to
     * 150, so at t=200 the gap is 50 < 200 and playback toggles. With no second tap the gap is
     * 200, not below 200, so the single-tap path runs.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if ((System.currentTimeMillis() - clickTime) < TIME_CLICK_DOUBLE_ACTION) {
                // 双击播放/暂停
                if (mediaPlayer != null && isCanPlay) {
                    playOrPause();
                }
            } else { // 延时操作完成，执行单击事件
                if (screenClickListener != null) {
                    screenClickListener.onClickVideo();
                } else {
                    clickVideoScreenOneTime();
                }
            }
        }
    };

    public CVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the two custom XML attributes before inflating, so isShowFunction already holds
        // the XML value when play falls back to it.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CVideoView);
        isDefaultBigScreen = array.getBoolean(R.styleable.CVideoView_isBigScreen, false);
        isShowFunction = array.getBoolean(R.styleable.CVideoView_isFuncMenuShow, true);
        array.recycle();
        this.context = context;
        initViews();
        getScreen();
    }

    public CVideoView(Context context) {
        this(context, null);
    }

    // 获取屏幕高宽
    private void getScreen() {
        // Screen size is captured once, at construction, and is used later to size full-screen
        // portrait videos.
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.fragment_video, this);
        frameVideo = (RelativeLayout) rootView
                .findViewById(R.id.rel_frame_dialog_video);
        lin_function_menu = (LinearLayout) rootView
                .findViewById(R.id.lin_bottom_function_menu);
        pb_video_loading = (ProgressBar) rootView
                .findViewById(R.id.pb_video_loading);

        surfaceView = (SurfaceView) rootView.findViewById(R.id.sv_detail);
        surfaceView.setVisibility(View.VISIBLE);

        iv_video_back = (ImageView) rootView.findViewById(R.id.img_video_back);
        iv_video_close = (ImageView) rootView.findViewById(R.id.img_video_close);
        sb_video = (SeekBar) rootView.findViewById(R.id.sb_progress_video);

        lin_center_pause_flag = (LinearLayout) rootView
                .findViewById(R.id.lin_center_pause_flag);
        iv_play_pause_video = (ImageView) rootView
                .findViewById(R.id.img_play_pause_video);
        iv_full_screen = (ImageView) rootView.findViewById(R.id.img_full_screen);

        tv_real_time = (TextView) rootView.findViewById(R.id.tv_real_time_video);
        tv_all_time = (TextView) rootView.findViewById(R.id.tv_all_time_video);

        // 监听
        frameVideo.setOnClickListener(this);
        lin_center_pause_flag.setOnClickListener(this);
        iv_video_back.setOnClickListener(this);
        iv_video_close.setOnClickListener(this);
        iv_play_pause_video.setOnClickListener(this);
        iv_full_screen.setOnClickListener(this);

        sb_video.setOnSeekBarChangeListener(this);
        // A no-argument Handler binds to the constructing thread's Looper, so the polling thread's
        // messages are applied to the views on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (null != mediaPlayer) {
                        // The no-network toast appears at most once per prepared session, because
                        // updateSeekBar clears isHasShowNoNet.
                        if (!CTools.hasInternet(context) && !isHasShowNoNet) {
                            CToastUtil.toastLong(context, "请检查网络是否连接");
                            isHasShowNoNet = true;
                        }

                        sb_video.setProgress(mediaPlayer.getCurrentPosition());
                        String realTime = CTools.milliseconds2Time(mediaPlayer.getCurrentPosition());
                        tv_real_time.setText(realTime);

                        // After completion the current position can fall short of the duration, so
                        // the duration is shown instead and the bar is filled to its end.
                        if (isCompletion) {
                            String allTime = CTools.milliseconds2Time(mediaPlayer.getDuration());
                            tv_real_time.setText(allTime);
                            sb_video.setProgress(mediaPlayer.getDuration());
                        }
                    }
                }
            }
        };
        // The play/pause button stays disabled until onPrepared enables it.
        iv_play_pause_video.setEnabled(false);
        iv_play_pause_video.setClickable(false);
    }

    /**
     * Changes the SurfaceView's z-order and gives it a translucent pixel format, so the video can
     * be layered with other surfaces.
     */
    public void setSurfaceTop(boolean istop) {
        surfaceView.setZOrderOnTop(istop);
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    // 设置底部操作栏是否显示
    private void setFunctionIsShow(boolean isShow) {
        this.isShowFunction = isShow;
        showOrHideFunction();
    }

    private LayoutParams getCurLayoutParams() {
        return (LayoutParams) frameVideo.getLayoutParams();
    }

    /**
     * Resizes this whole view, unlike getCurLayoutParams, which reads the params of the inner
     * frame; this needs the view to have layout params already, that is, to be attached to a
     * parent.
     */
    private void setCurLayoutParams(int width, int height) {
        ViewGroup.LayoutParams vp = getLayoutParams();
        vp.width = width;
        vp.height = height;
        setLayoutParams(vp);
    }

    /**
     * 设置播放组件的隐藏，显示状态
     */

    private void showOrHideFunction() {
        // Each call shows the loading spinner again; only onPrepared or a failed setup in
        // play_video hides it.
        pb_video_loading.setVisibility(View.VISIBLE);

        // 是否显示底部滑动数据和暂停，放大图片
        lin_function_menu.setVisibility(isShowFunction ? View.VISIBLE
                : View.GONE);
        sb_video.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
        iv_play_pause_video.setVisibility(isShowFunction ? View.VISIBLE
                : View.GONE);
        tv_real_time.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
        tv_all_time.setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
        iv_video_close
                .setVisibility(isShowFunction ? View.VISIBLE : View.GONE);
        iv_full_screen.setVisibility(!isShowFunction ? View.GONE
                : View.VISIBLE);
    }


    /**
     * 设置返回键、缩放按钮、关闭按钮的显示
     */

    public void showOrHidFunction(boolean isReturnShow, boolean isZoomShow, boolean isCloseShow) {
        setReturnViewShow(isReturnShow);
        setZoomViewShow(isZoomShow);
        setCloseViewShow(isCloseShow);
    }

    private void setReturnViewShow(boolean isReturnShow) {
        if (isReturnShow) {
            iv_video_back.setVisibility(View.VISIBLE);
        } else {
            iv_video_back.setVisibility(View.GONE);
        }
    }

    private void setZoomViewShow(boolean isZoomShow) {
        if (isZoomShow) {
            iv_full_screen.setVisibility(View.VISIBLE);
        } else {
            iv_full_screen.setVisibility(View.GONE);
        }
    }

    private void setCloseViewShow(boolean isCloseShow) {
        if (isCloseShow) {
            iv_video_close.setVisibility(View.VISIBLE);
        } else {
            iv_video_close.setVisibility(View.GONE);
        }
    }

    public View getBottomFunctionView() {
        return lin_function_menu;
    }

    public void setScreenClickListener(ScreenClickListener screenClickListener) {
        this.screenClickListener = screenClickListener;
    }

    /* video播放 */

    private boolean isVideoPlay(String oldPath, String newPath) {
        boolean isVideoPlaying = false;
        if (mediaPlayer != null && newPath != null && newPath.equals(oldPath)) {
            if (isCompletion) {
                startPlay();
                isCompletion = false;
                PauseFlag = false;
                lin_center_pause_flag.setVisibility(View.GONE);
                iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
            }
            CToastUtil.toastShort(context, "视频正在播放");
            isVideoPlaying = true;
        }
        return isVideoPlaying;
    }

    public void play(String videoPath) {
        // The start position comes from the saved record for this path, so a video resumes where a
        // previous session's surface was destroyed.
        int playPos = getLocalPlayRecord(videoPath);
        play(videoPath, playPos);
    }

    private ALiUrlHelper.OnCallUrl urlCall;
    protected String fileId;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playFid(String fid, String token) {
        if (isVideoPlay(fileId, fid)) {
            return;
        }
        setFunctionIsShow(isShowFunction);
        frameVideo.setBackground(getResources().getDrawable(R.color.color_black));
        surfaceView.setVisibility(GONE);
        this.fileId = fid;
        if (urlCall == null) {
            urlCall = new ALiUrlHelper.OnCallUrl() {
                @Override
                public void onError() {
                    frameVideo.setBackground(null);
                    surfaceView.setVisibility(View.VISIBLE);
                    CToastUtil.toastShort(context.getApplicationContext(), "视频地址获取失败");

                }

                @Override
                public void onSuccess(String url) {
                    frameVideo.setBackground(null);
                    surfaceView.setVisibility(View.VISIBLE);
                    play(url);
                }
            };
        }
        ALiUrlHelper.getUrl(token, fid, urlCall);
    }

    /**
     * Treats the path as remote, so play checks the network.
     */
    public void play(String videoPath, int currentPos) {
        play(videoPath, currentPos, false);
    }

    /**
     * Keeps the current bottom-bar setting.
     */
    public void play(String videoPath, int currentPos, boolean isLocaleVideo) {
        play(videoPath, currentPos, isLocaleVideo, isShowFunction);
    }

    /**
     * 播放视频
     *
     * @param videoPath      视频播放地址
     * @param currentPos     播放位置
     * @param isLocaleVideo  是否是本地视频
     * @param isShowFunction 是否显示底部状态条
     */

    public void play(String videoPath, int currentPos, boolean isLocaleVideo, boolean isShowFunction) {
        // isLocaleVideo and isVideoShowing are set before validation, so they stay changed even
        // when an early return follows.
        this.isLocaleVideo = isLocaleVideo;
        isVideoShowing = true;
        if (videoPath == null || "".equals(videoPath)) {
            CToastUtil.toastLong(context, "视频没有找到");
            return;
        }
        // Local files skip the network check; remote paths stop here with a toast when
        // CTools.hasInternet returns false.
        if (!isLocaleVideo && !CTools.hasInternet(context)) {
            CToastUtil.toastLong(context, "请检查网络是否连接");
            return;
        }
        // A negative position, such as one returned for a missing record, is clamped to the start.
        if (currentPos < 0) {
            currentPos = 0;
        }
        if (isVideoPlay(videoUrl, videoPath)) {
            return;
        }
        // Any earlier player and polling thread are released before the new source is recorded, so
        // a player is never left attached to the old URL.
        stop_MediaPlayer();
        showOrHideView(this, VISIBLE);
        if (surfaceView.getVisibility() == GONE)
            surfaceView.setVisibility(View.VISIBLE);
        setFunctionIsShow(isShowFunction);
        this.videoUrl = videoPath;
        this.currentPosition = currentPos;
        isCompletion = false;
        // 初始化播放源
        initSurfaceView();
        // While the surface does not exist yet, or while the activity is paused, nothing starts
        // here. The surfaceCreated callback calls play_video once the surface exists, because
        // setDisplay needs a live surface.
        if (!isActivityPause) {
            if (surfaceHolder.getSurface().isValid()) {
                isFirstCreateSurface = false;
                play_video();
            } else if (!isFirstCreateSurface) {
                isWaitSurface = true;
            }
        }
    }

    /**
     * 暂停
     */

    public void pause() {
        // Stores the position first, so a later startPlay, or a rebuilt player, resumes from this
        // point.
        if (mediaPlayer != null) {
            currentPosition = mediaPlayer.getCurrentPosition();
            iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
            lin_center_pause_flag.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
            PauseFlag = true;
            // Restarts other apps' audio through VoicePlayer while playback is paused.
            VoicePlayer.reStartOtherAppMusic(context.getApplicationContext());
        }
    }

    /**
     * 在Activity或Fragment中，执行onPause调用
     *
     * @param isActivityPause 是否处于Activity或Fragment 的onPause状态
     * @param isPlayResume    是否在onPause状态前，处于播放状态
     */

    public void pause(boolean isActivityPause, boolean isPlayResume) {
        // The flags are kept only while a video is showing. The next onPrepared reads them:
        // activity paused and not playing before leaves the video paused after preparing;
        // otherwise it keeps playing.
        pause();
        if (isVideoShowing) {
            this.isPlayResume = isPlayResume;
            this.isActivityPause = isActivityPause;
        }
    }

    /**
     * 停止播放
     */

    public void stop() {
        // 如果播放窗口可见，才去关闭
        if (isVideoShowing) {
            // Does nothing unless a video is showing, so repeated calls are harmless.
            stop_video();
        }
    }

    /**
     * 初始化，播放源
     */

    private void initSurfaceView() {
        if (surfaceHolder == null) {
            initSurfaceHolder();
        }
    }

    /**
     * 初始化视频初始化类
     */

    private void initMediaPlayer() {
        // Reusing a non-null player would attach a second set of listeners, so creation is skipped
        // with a log.
        if (null != mediaPlayer) {
            Log.e(TAG, "mediaPlayer not null");
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // On completion PauseFlag becomes true, so the next toggle calls startPlay, which seeks to
        // 0 because currentPosition is reset here.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isCompletion = true;
                PauseFlag = true;
                iv_play_pause_video.setImageResource(R.drawable.iv_video_pause);
                currentPosition = 0;
                System.out.println("CVideoViewmediaPlayeron-Completion");
                if (null != completeListener) {
                    completeListener.videoComplete();
                }
            }
        });

        // The errored player is released and nulled, and isPlaying is cleared so the polling
        // thread stops. A later toggle rebuilds the player through play_video.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (null != mediaPlayer) {
                    try {
                        mediaPlayer.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                isPlaying = false;
                System.out.println("CVideoViewmediaPlayeron-Error");
                if (null != completeListener) {
                    completeListener.videoError();
                }
                return false;
            }
        });
    }

    public void setCompleteListener(ObserverTree.VideoCompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * 初始化播放底层
     */

    private void initSurfaceHolder() {
        Log.e("initSurfaceHolder null?", (surfaceView.getHolder().getSurface() == null) + "");
        if (null != surfaceHolder) {
            Log.e(TAG, "surfaceHolder not null");
            return;
        }
        surfaceHolder = surfaceView.getHolder();
        // Only API level 14 and below get the push-buffers surface type.
        if (Build.VERSION.SDK_INT <= 14) {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        surfaceHolder.setKeepScreenOn(true);
        Log.e("surface is null", (surfaceView.getHolder().getSurface() == null) + "");
        // stop_video nulls surfaceHolder, so this method can run again on the same SurfaceView;
        // removing the old callback keeps exactly one callback registered.
        if (surfaceCallback != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.e(TAG, "surfaceHolder -destroy");
                Log.e("surface is null", (surfaceView.getHolder().getSurface() == null) + "");
                // The position is read before the player is released, and saveCurrentLocation then
                // writes it to the record file.
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    stop_MediaPlayer();
                }
                saveCurrentLocation();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.e(TAG, "surfaceHolder -create");
                Log.e("surface is null", (surfaceView.getHolder().getSurface() == null) + "");
                // The first surface creation starts playback. A surface recreated after the host's
                // onPause replays from the saved currentPosition. The first-creation flag is
                // cleared even when there is no network, so later creations only play after a
                // pause or for a play that waited for the surface.
                if (isLocaleVideo || CTools.hasInternet(context)) {
                    if (isFirstCreateSurface) {
                        play_video();
                    }
                    if (isActivityPause) {
                        play_video();
                    } else if (isWaitSurface && isVideoShowing) {
                        play_video();
                    }
                } else {
                    CToastUtil.toastLong(context, "请检查网络是否连接");
                }
                isFirstCreateSurface = false;
                isWaitSurface = false;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }
        };
        surfaceHolder.addCallback(surfaceCallback);
    }

    /**
     * 播放视频
     */

    protected void play_video() {
        // The button is disabled again while this source prepares, which blocks toggles on a
        // player that is not ready.
        iv_play_pause_video.setClickable(false);
        iv_play_pause_video.setEnabled(false);
        if (mediaPlayer == null) {
            initMediaPlayer();
        }

        if (surfaceHolder == null) {
            initSurfaceHolder();
        }

        try {
            // A player that is still playing is stopped and reset before a new data source is set.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e(TAG, "media -onPrepared");
                    Log.e("surface is null", (surfaceView.getHolder().getSurface() == null) + "");
                    isCanPlay = true;
                    pb_video_loading.setVisibility(View.GONE);
                    iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
                    iv_play_pause_video.setEnabled(true);
                    iv_play_pause_video.setClickable(true);
                    // Full-screen sizing needs the video's dimensions, which are known only after
                    // preparation, so a default full screen is applied here.
                    if (isDefaultBigScreen) {
                        updateOrientationLayout(true);
                    }

                    // Seeks to currentPosition, either the saved record or the position captured
                    // when the surface was destroyed.
                    startPlay();

                    PauseFlag = false;
                    updateSeekBar();

                    // Both lifecycle flags are cleared after use, so only the first preparation
                    // after a host pause honours them.
                    if (!isPlayResume && isActivityPause) {
                        pause();
                    }
                    isActivityPause = false;
                    isPlayResume = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            pb_video_loading.setVisibility(View.GONE);
            iv_play_pause_video.setEnabled(true);
            iv_play_pause_video.setClickable(true);
            CToastUtil.toastShort(context, "视频播放失败");
        }
    }

    private void showOrHideView(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * 更新seekabr状态
     */

    protected void updateSeekBar() {
        // Each prepared session may show the no-network toast again.
        isHasShowNoNet = false;
        String allTime = CTools.milliseconds2Time(mediaPlayer.getDuration());
        // The bar's maximum is the duration in ms, so it matches the getCurrentPosition values the
        // handler writes as progress.
        sb_video.setMax(mediaPlayer.getDuration());
        tv_all_time.setText("/" + allTime);
        // Sends an update about twice per second. The loop ends when isPlaying turns false; an
        // interrupt during sleep throws, and the catch also ends the thread.
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    isPlaying = true;
                    while (isPlaying) {
                        handler.sendEmptyMessage(0);
                        sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 设置双击屏幕播放视频,单击空白隐藏底部操作栏
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The back button and the full-screen button both toggle the same isBigScreen state.
        if (viewId == R.id.img_video_back) {// 全屏缩小化或者返回关闭按钮
            isBigScreen = !isBigScreen;
            updateOrientationLayout(isBigScreen);
        } else if (viewId == R.id.img_video_close) {
            // Resets the time labels, hides this view and releases the player, then also hides the
            // surface.
            hideAndStopVideo();
            surfaceView.invalidate();
            surfaceView.setVisibility(GONE);
        } else if (viewId == R.id.img_play_pause_video) {
            Log.e("Visibility", v.getVisibility() + "");
            // 暂停/播放 按钮
            playOrPause();
        } else if (viewId == R.id.img_full_screen) {
            isBigScreen = !isBigScreen;
            updateOrientationLayout(isBigScreen);
        } else if (viewId == R.id.rel_frame_dialog_video) {
            // 单击、双击视频。双击播放暂停键，单击消失操作键
            if ((System.currentTimeMillis() - clickTime) > TIME_CLICK_DOUBLE_ACTION) {
                // 延时执行，以区分单击和双击
                handler.postDelayed(runnable, TIME_CLICK_DOUBLE_ACTION);
            }
            clickTime = System.currentTimeMillis();

        } else if (viewId == R.id.lin_center_pause_flag) {
            playOrPause();
        }
    }

    /**
     * 点击视频区域
     */

    protected void clickVideoScreenOneTime() {
        // In portrait the bottom bar toggles together with the close button, in landscape together
        // with the back button; nothing toggles when the function bar is disabled.
        if (isShowFunction) {
            if (CTools.isScreenOrientationPortrait(context)) {
                if (lin_function_menu.getVisibility() == View.GONE) {
                    setCloseViewShow(true);
                    showOrHideView(lin_function_menu, View.VISIBLE);
                } else {
                    setCloseViewShow(false);
                    showOrHideView(lin_function_menu, View.GONE);
                }
            } else {
                if (lin_function_menu.getVisibility() == View.GONE) {
                    setReturnViewShow(true);
                    showOrHideView(lin_function_menu, View.VISIBLE);
                } else {
                    setReturnViewShow(false);
                    showOrHideView(lin_function_menu, View.GONE);
                }
            }
        }
    }

    /**
     * 播放视频，或者停止视频
     */

    private void playOrPause() {
        // With no player, for example after an error or a failed setup, play_video rebuilds one
        // for videoUrl and resumes at currentPosition.
        if (mediaPlayer != null) {
            if (!PauseFlag) {
                pause();
            } else {
                startPlay();
                lin_center_pause_flag.setVisibility(View.GONE);
                iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
                PauseFlag = false;
                isCompletion = false;
            }
        } else {
            iv_play_pause_video.setImageResource(R.drawable.iv_video_play);
            play_video();
        }
    }

    private void startPlay() {
        // 播放时候，需要音频抢占下其它音频APP
        VoicePlayer.pauseOtherAppMusic(context.getApplicationContext());
        // Seeking before start makes every resume begin at currentPosition, whether the player was
        // paused, completed or newly prepared.
        mediaPlayer.seekTo(currentPosition);
        mediaPlayer.start();
    }

    /**
     * 停止播放，并隐藏，用于点击X
     */

    private void hideAndStopVideo() {
        // Resets the labels only when the view is visible, but always stops playback.
        if (this.getVisibility() == View.VISIBLE) {
            tv_real_time.setText("00:00");
            tv_all_time.setText("/00:00");
            setVisibility(View.GONE);
            Log.e("CVideoView-visi", "" + getVisibility());
        }
        stop_video();
    }

    /**
     * 停止视频
     */

    protected void stop_MediaPlayer() {
        // Unlike stop_video, this keeps surfaceHolder and isVideoShowing, so it serves a source
        // change and surface destruction, where the session continues.
        isPlaying = false;
        PauseFlag = true;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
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
     * 停止视频,点击返回时，需要停止播放。并重绘，底层播放数据
     */

    protected void stop_video() {
        // Ends the whole session: every lifecycle flag is cleared and surfaceHolder is nulled, so
        // the next play registers the surface callback again.
        isVideoShowing = false;
        isActivityPause = false;
        isPlayResume = false;
        isCompletion = false;
        isPlaying = false;
        PauseFlag = true;
        surfaceHolder = null; // 停止时，重置播放视频数据
        if (mediaPlayer != null) {
            // The seek bar is reset only when a player existed.
            sb_video.setProgress(0);
            mediaPlayer.stop();
            mediaPlayer.reset();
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
     * 获取本地播放记录
     *
     * @param url 视频地址
     * @return 播放的时间点
     */

    protected int getLocalPlayRecord(String url) {
        // The record file lives in the app's internal files directory and is keyed by the video
        // URL.
        String path = context.getFilesDir() + File.separator + videoRecord;
        int playRecordPos = CVideoRecordUtil.getInstance().getLocalVideoRecord(path, url);
        return playRecordPos;
    }

    /**
     * 保存当前播放记录
     */

    protected void saveCurrentLocation() {
        // Saves only after a successful preparation and clears isCanPlay, so each prepared session
        // writes at most one record.
        if (isCanPlay) {
            String path = context.getFilesDir() + File.separator + videoRecord;
            CVideoRecordUtil.getInstance().saveVideoRecord(path, videoUrl, currentPosition);
            isCanPlay = false;
        }
    }

    /**
     * 横向竖向播放,切换显示播放画面
     */

    private void updateOrientationLayout(boolean _isBigScreen) {
        // Needs a player to know the video's dimensions; without one the toggle does nothing.
        if (mediaPlayer == null) {
            return;
        }
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();

        // Videos taller than wide are resized in place; square or wide videos rotate the activity
        // instead. Example: a 720x1280 video on a 1080x1920 screen gives zoom 0.5625 and width
        // 1920 × 0.5625 = 1080, which fits, so the view becomes 1080x1920.
        if (height > width) {//竖屏视频
            LayoutParams params = getCurLayoutParams();
            // Captures this view's size before the first enlargement, so leaving full screen can
            // restore it.
            if (initParams == null) {
                initParams = new RelativeLayout.LayoutParams(getLayoutParams().width, getLayoutParams().height);
            }
            if (_isBigScreen) {//全屏
                float zoom = (float) width / height;
                int mWidth = (int) (screenHeight * zoom);
                if (mWidth > screenWidth) {
                    mWidth = screenWidth;
                }
                setCurLayoutParams(mWidth, screenHeight);
                setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                changeBigScreen(true);

            } else {
                // A zero width or height falls back to the frame's params set to MATCH_PARENT and
                // 200 dp; MATCH_PARENT is -1, so only an explicit 0 triggers this.
                if (initParams.width == 0 || initParams.height == 0) {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = CTools.dip2px(context, DefaultHeight);
                    initParams = params;
                }
                setCurLayoutParams(initParams.width, initParams.height);
                changeBigScreen(false);
            }
            invalidate();
        } else {
            changeOrientation();
        }
    }

    /**
     * 切换，竖向 或者 横向。并改变竖向，横向界面UI
     */

    private void changeOrientation() {
        // Casts the context to Activity, so this view must be created with an Activity context.
        if (CTools.isScreenOrientationPortrait(context)) {
            /*--横向--*/
            ((Activity) context)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横向
        } else {
            /*--竖向--*/
            ((Activity) context)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖向
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is a position in ms; with no player, play_video rebuilds one and starts at the
        // chosen position.
        int progress = seekBar.getProgress();
        isCompletion = false;
        currentPosition = progress;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        } else {
            play_video();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the inner frame's current params, so the values depend on the layout before the
        // change. Example: after landscape both are MATCH_PARENT (-1), so on return to portrait
        // the width stays MATCH_PARENT and the height becomes dip2px(200).
        LayoutParams lp = getCurLayoutParams();
        initWidth = lp.width;
        initHeight = lp.height;

        if (initWidth <= 0) {
            initWidth = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (initHeight <= 0) {
            initHeight = CTools.dip2px(context, DefaultHeight);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            frameVideo.setLayoutParams(lp);
            /*----------------------全屏大--------------------*/
            changeBigScreen(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = initWidth;
            lp.height = initHeight;

            frameVideo.setLayoutParams(lp);
            /*----------------------不全屏小--------------------*/
            changeBigScreen(false);
        }
    }

    /**
     * Swaps the full-screen icon, then sets the back, zoom and close buttons for the new size.
     */
    private void changeBigScreen(boolean isZoomBigScreen) {
        if (isZoomBigScreen) {
            iv_full_screen.setImageResource(R.drawable.iv_exit_full);
            changeBigScreen();
        } else {
            iv_full_screen.setImageResource(R.drawable.iv_video_expand);
            changeSmallScreen();
        }
    }

    /**
     * 全屏时，操作键的显示隐藏
     */

    private void changeBigScreen() {
        // A view that is full screen by default hides all three buttons; otherwise back and zoom
        // show, and close hides.
        if (isShowFunction) {
            if (isDefaultBigScreen) {
                setReturnViewShow(false);
                setZoomViewShow(false);
                setCloseViewShow(false);
            } else {
                setReturnViewShow(true);
                setZoomViewShow(true);
                setCloseViewShow(false);
            }
        }
    }

    /**
     * 小屏时，操作键的显示隐藏
     */

    private void changeSmallScreen() {
        // The small screen shows zoom and close and hides back; nothing changes when the function
        // bar is disabled.
        if (isShowFunction) {
            setReturnViewShow(false);
            setZoomViewShow(true);
            setCloseViewShow(true);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    /**
     * When set, it replaces the default single-tap behaviour on the video frame; double taps still
     * toggle playback.
     */
    public interface ScreenClickListener {
        void onClickVideo();
    }
}
