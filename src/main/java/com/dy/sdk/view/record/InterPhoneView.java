/*
 * Push-to-talk control. Holding the microphone button for 300 ms prepares the Recorder. The
 * recorder's onStart callback then moves the state to RECORDING if the output file exists and has
 * data, and cancels the attempt otherwise. While the finger stays down, moving over the play or
 * delete button switches the state to PLAY or DELETE. Releasing the finger previews, cancels or
 * stops the recording, depending on where it lifts, and each of these endings goes through
 * resetRecord, which stops the recorder and timer, checks the one-second minimum and notifies the
 * OnInnerRecordListener. A one-second Timer drives the elapsed-time tip and ends recording at two
 * minutes, while a Handler polls the amplitude for the two volume indicators.
 */
package com.dy.sdk.view.record;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 对讲实现
 */
public class InterPhoneView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "RecordInterPhone";
    // 定时更新时间
    private static final int UPDATE_VOLUME = 1;
    // 最短录音时间
    private static final long MIN_RECORD_TIME = 1000;
    // 最长录音时间
    private static final long MAX_RECORD_TIME = 120 * 1000;
    /**
     * A new Timer is created by startRecord for each recording and cancelled by stopInnerRecord;
     * it is null until the first recording starts.
     */
    private Timer mTimer;
    // 时间格式
    private DateFormat mDateFormat;

    /** ui控件 */
    // 底部提示文字
    private TextView mTip;
    // 语音播放按钮
    private ImageView mPlayBtn;
    // 语音删除按钮
    private ImageView mDeleteBtn;
    // 录音话筒按钮
    private ImageView mMicroPhoneBtn;
    // 对讲声波指示器
    private VolumeIndicator mLeftVolumeIndicator;
    private VolumeIndicator mRightVolumeIndicator;
    // ui
    private View mInterPhoneView;
    // 底部提示文字状态
    private String mIdleString;
    private String mPrepareString;
    private String mPlayString;
    private String mDeleteString;
    /**
     * Elapsed time shown in the tip while RECORDING. The timer thread formats it with mDateFormat,
     * and startRecord resets it to 0:00.
     */
    private String mDurationFormat;

    // 状态
    private boolean mIsCanRecord;
    /**
     * True while the UPDATE_VOLUME polling loop runs, so repeated adjustTip calls during recording
     * do not start a second loop.
     */
    private boolean mIsVoluming;
    /**
     * This count only grows. Each qualifying ACTION_DOWN increments it, so delayed runnables from
     * earlier presses see a stale value and do nothing.
     */
    private int mPressCount;// 第几次按下
    private RecordState mRecordState = RecordState.IDLE;
    /**
     * Milliseconds recorded so far, counted by the timer in whole seconds rather than measured. It
     * is reported in each Record and compared against MIN_RECORD_TIME.
     */
    private long mDuration;

    // 录制的工具类
    private Recorder mRecorder;

    // 录音结果回调
    private OnInnerRecordListener mOnRecordListener;

    /**
     * 声波音量指示器的更新
     */
    private final Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VOLUME:
                    takeIndicatorLevel();
                    if (getVisibility() == VISIBLE) {// 如果自己处于显示状态
                        // The message reposts itself every 200 ms only while this view is visible;
                        // controlVolumeIndicator removes the pending message when recording ends,
                        // which breaks the loop.
                        sendMessageDelayed(obtainMessage(UPDATE_VOLUME), 200);
                    }
                    break;
            }
        }
    };

    public InterPhoneView(Context context) {
        this(context, null);
    }

    public InterPhoneView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterPhoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window ends any recording and the volume polling. The cancel callback runs
        // even when idle and passes false, so the file is kept.
        stopInnerRecord();
        adjustTip();
        if (mOnRecordListener != null) {
            mOnRecordListener.onCancelRecord(getCurrentRecord(), false);
        }
    }

    private void init() {
        inflate(getContext(), R.layout.view_interphone, this);
        // 对讲背景
        mInterPhoneView = findViewById(R.id.view_interphone);

        mTip = findViewById(R.id.tv_tip);

        mPlayBtn = findViewById(R.id.btn_play);
        mDeleteBtn = findViewById(R.id.btn_delete);

        mMicroPhoneBtn = findViewById(R.id.btn_microphone);

        mLeftVolumeIndicator = findViewById(R.id.volume_indicator_left);
        mRightVolumeIndicator = findViewById(R.id.volume_indicator_right);
        mLeftVolumeIndicator.setReverse(true);
        mRightVolumeIndicator.setReverse(false);

        mIdleString = "按住说话";
        mPrepareString = "准备中";
        mPlayString = "松手试听";
        mDeleteString = "松手取消发送";

        // 录音类
        mRecorder = new AudioRecorder();
        // Recordings go into a record subfolder of the external cache directory, or of the
        // internal cache directory when external storage is unavailable.
        String directory;
        if (getContext().getExternalCacheDir() == null) {
            directory = getContext().getCacheDir().getAbsolutePath();
        } else {
            directory = getContext().getExternalCacheDir().getAbsolutePath();
        }
        mRecorder.setDirectory(directory + File.separator + "record");
        mRecorder.setOnRecordListener(new Recorder.OnInternalRecordListener() {
            @Override
            public void onStart() {
                File file = new File(mRecorder.getFilePath());
                // 查看有无录音权限,有的话会生成录音文件
                boolean record = file.exists() && file.length() > 0;
                if (record) {
                    startRecord();
                } else {
                    cancelRecord();
                    Toast.makeText(getContext(), "应用的录音权限已被禁用", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any recorder error ends the attempt as a cancel with file deletion requested,
                // provided the state is not already IDLE.
                cancelRecord();
                Toast.makeText(getContext(), "请检查应用的录音权限是否已经打开", Toast.LENGTH_SHORT).show();
            }
        });

        // Minutes are unpadded, seconds use two digits, and the zone is UTC so the local offset
        // does not shift the value; for example, 65000 ms formats as 1:05.
        mDateFormat = new SimpleDateFormat("m:ss", Locale.ENGLISH);
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 调整 View 显示
        adjustView();
        // 隐藏顶部播放和删除按钮
        controlHelpBtn(true);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // 在指定位置按下 且处于空闲状态
                if (mRecordState == RecordState.IDLE && inRangeOfView(mMicroPhoneBtn, event)) {
                    mIsCanRecord = true;// 允许开始录音
                    // 使用延迟执行, 如果点击时间超过300才视为开始录音; only for this press, not a later one
                    final int press = ++mPressCount;
                    // If the finger lifts within 300 ms, mIsCanRecord is already false and
                    // tryPrepareRecord does nothing, so a quick tap never touches the recorder.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (press == mPressCount) {
                                tryPrepareRecord();
                            }
                        }
                    }, 300);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手后不再允许开始录音
                mIsCanRecord = false;
                // The position of the release decides the outcome: the play button previews, the
                // delete button cancels, and anywhere else stops. A release during PREPARE takes
                // the same path with mDuration 0, so it is reported as too short.
                if (mRecordState != RecordState.IDLE) {
                    if (inRangeOfView(mPlayBtn, event)) {
                        playRecord();
                    } else if (inRangeOfView(mDeleteBtn, event)) {
                        cancelRecord();
                    } else {
                        stopRecord();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving only changes the state, which adjustTip turns into the tip text; the
                // action itself waits for the release.
                if (mRecordState != RecordState.IDLE) {
                    if (inRangeOfView(mPlayBtn, event)) {
                        mRecordState = RecordState.PLAY;
                    } else if (inRangeOfView(mDeleteBtn, event)) {
                        mRecordState = RecordState.DELETE;
                    } else {
                        mRecordState = RecordState.RECORDING;
                    }
                }

                break;
        }

        // 状态适配
        adjustTip();
        // 空闲时隐藏播放和删除按钮
        controlHelpBtn(mRecordState == RecordState.IDLE);

        // Consuming every event, including the first ACTION_DOWN, keeps the MOVE and UP events of
        // the gesture coming to this view.
        return true;
    }

    /**
     * 尝试准备录音
     */
    private void tryPrepareRecord() {
        // This runs 300 ms after the press. ACTION_UP and ACTION_CANCEL clear mIsCanRecord, so
        // only a finger still held down gets past this check.
        if (mIsCanRecord) {
            // 不允许父类拦截事件
            requestDisallowInterceptTouchEvent(true);
            prepareRecord();
        }
    }

    /**
     * 准备录音
     */
    private void prepareRecord() {
        mRecordState = RecordState.PREPARE;
        // A release before the recording starts finds no duration left from an earlier one.
        mDuration = 0;
        adjustTip();

        // The recorder's onStart or onError callback decides next whether the state becomes
        // RECORDING or the attempt is cancelled.
        mRecorder.prepare();
    }

    /**
     * 真正开始录音
     */
    private void startRecord() {
        mRecordState = RecordState.RECORDING;
        mDuration = 0;
        mDurationFormat = "0:00";
        // 录制秒数 定时回调
        mTimer = new Timer();
        // The first tick comes after one second and then every second, and each tick adds exactly
        // 1000 ms; a release at 2.5 s therefore reports 2000.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mDuration += 1000;
                mDurationFormat = mDateFormat.format(new Date(mDuration));
                // The tick runs on the Timer's thread, so the tip update is posted to the UI
                // thread.
                mTip.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustTip();
                    }
                });

                // 录音达到2分钟自动结束并且自动试听
                if (mDuration >= MAX_RECORD_TIME) {
                    // At 120000 ms the task cancels only itself. The posted playRecord then stops
                    // the recorder and cancels the timer on the UI thread through resetRecord.
                    cancel();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            playRecord();
                        }
                    });
                }
            }
        }, 1000, 1000);

        if (mOnRecordListener != null) {
            mOnRecordListener.onStartRecord();
        }
    }

    /**
     * 录音停止回调
     */
    public boolean stopRecord() {
        // Returns false when the view was IDLE or the recording was under one second, and in that
        // case onStopRecord is not called.
        if (resetRecord(false)) {
            if (mOnRecordListener != null) {
                mOnRecordListener.onStopRecord(getCurrentRecord());
            }
            return true;
        }

        return false;
    }

    /**
     * 录音取消回调
     */
    private void cancelRecord() {
        // Cancelling skips the length check, so even a sub-second recording is reported with file
        // deletion requested.
        if (resetRecord(true) && mOnRecordListener != null) {
            // 回调取消录音
            mOnRecordListener.onCancelRecord(getCurrentRecord(), true);
        }
    }

    public void playRecord() {
        // Previewing also needs at least one second; a shorter recording gets onTooShortRecord
        // instead of onPlayRecord.
        if (resetRecord(false) && mOnRecordListener != null) {
            // 回调播放录音
            mOnRecordListener.onPlayRecord(getCurrentRecord());
        }
    }

    /**
     * 单纯停止录音
     */
    private void stopInnerRecord() {
        // This sends no listener callback, since callers do that, and it stops the timer and
        // recorder whatever the current state.
        mRecordState = RecordState.IDLE;
        if (mTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, which is why startRecord creates
            // a new one each time.
            mTimer.cancel();
        }
        if (mRecorder != null) {
            mRecorder.stop();
        }
    }

    /**
     * 录音结束
     */
    private boolean resetRecord(boolean isForceDelete) {
        // 如果当前处于空闲状态则直接取消所有操作
        if (mRecordState == RecordState.IDLE) {
            // Returning false for IDLE keeps a repeated stop, cancel or preview from reporting the
            // same recording twice.
            return false;
        }

        // 停止录音
        stopInnerRecord();
        // 适配顶部提示
        adjustTip();
        // For a stop or preview, isSuccess is assigned inside the condition below. For example,
        // mDuration 0 after a quick release gives false plus a too-short callback, while 3000
        // gives true.
        boolean isSuccess = true;

        // 取消录音时直接跳过此事件
        if (!isForceDelete) {
            // 录音的时间太短
            if (!(isSuccess = mDuration >= MIN_RECORD_TIME)
                    && mOnRecordListener != null) {
                mOnRecordListener.onTooShortRecord(getCurrentRecord());
            }
        }

        // 重置对讲状态
        if (mOnRecordListener != null) {
            // Sent on every non-idle ending, including too-short and cancelled ones, after any
            // too-short notice.
            mOnRecordListener.onResetRecord();
        }
        return isSuccess;
    }

    private Record getCurrentRecord() {
        // Built fresh on each call from the recorder's current file path and mDuration.
        return new Record(mRecorder.getFilePath(), mDuration);
    }

    private void adjustView() {
        // 仅在空闲状态下才可以隐藏播放和删除
        controlHelpBtn(mRecordState == RecordState.IDLE);
        adjustTip();
    }

    private void controlHelpBtn(boolean isHide) {
        if (isHide == true) {
            mPlayBtn.setVisibility(GONE);
            mDeleteBtn.setVisibility(GONE);
        } else {
            mPlayBtn.setVisibility(VISIBLE);
            mDeleteBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Each state maps to one tip string. The call at the end also starts or stops the volume
     * polling, so any state change followed by this call keeps the indicators in step.
     */
    private void adjustTip() {
        if (mRecordState == RecordState.IDLE) {// 初始化
            mTip.setText(mIdleString);
        } else if (mRecordState == RecordState.PREPARE) {// 快速按下
            mTip.setText(mPrepareString);
        } else if (mRecordState == RecordState.RECORDING) {// 真正开始录音并滑动中
            mTip.setText(mDurationFormat);
        } else if (mRecordState == RecordState.PLAY) {// 滑动到播放区
            mTip.setText(mPlayString);
        } else if (mRecordState == RecordState.DELETE) {// 滑动到删除区
            mTip.setText(mDeleteString);
        }
        // 更新音量控制台
        controlVolumeIndicator(mRecordState != RecordState.RECORDING);
    }

    /**
     * Compares the view's on-screen origin with the event's raw screen coordinates, edges
     * included, so buttons nested anywhere in the layout can be hit-tested against this view's own
     * events.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x
                || ev.getRawX() > (x + view.getWidth())
                || ev.getRawY() < y
                || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    private void controlVolumeIndicator(boolean isHide) {
        if (isHide) {
            mLeftVolumeIndicator.setVisibility(GONE);
            mRightVolumeIndicator.setVisibility(GONE);
            mIsVoluming = false;
            // Removing the pending message ends the 200 ms polling loop.
            mHandler.removeMessages(UPDATE_VOLUME);
        } else {
            mLeftVolumeIndicator.setVisibility(VISIBLE);
            mRightVolumeIndicator.setVisibility(VISIBLE);
            if (!mIsVoluming) {// 记录中
                mIsVoluming = true;
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_VOLUME));
            }
        }
    }

    /**
     * 重新绘制动画
     */
    private void takeIndicatorLevel() {
        // The same amplitude drives both indicators.
        int volume = mRecorder.getAmplitude();
        mLeftVolumeIndicator.takeIndicatorLevel(volume);
        mRightVolumeIndicator.takeIndicatorLevel(volume);
    }

    /**
     * Protected access in Java also covers classes in the same package, such as RecordMergeView.
     */
    protected void setOnRecordListener(OnInnerRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }
}
