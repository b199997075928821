/*
 * A record control that moves a recorder through IDLE, PREPARE and RECORDING states, driven by the
 * start and stop buttons. Start calls prepare(), and the recorder's onStart callback calls
 * startRecord only if the output file already exists and is not empty; otherwise it cancels. While
 * recording, a Timer adds one second per tick to the shown duration and forces a stop at six
 * minutes. A Handler polls the amplitude every 200 ms for the two indicators. Stop, cancel and
 * detach all end in stopInnerRecord and then report to the listener.
 */
package com.dy.sdk.view.record;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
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
 * 录音控件
 */
public class RecorderView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "RecorderView";
    // 设置录音最小、最大时长
    private static final long MIN_RECORD_TIME = 1000;// 1s
    /**
     * That is 360000 ms; since mDuration grows in 1000 ms steps, the timer reaches it on its 360th
     * tick.
     */
    private static final long MAX_RECORD_TIME = 6 * 60 * 1000;// 6min
    private static final int UPDATE_VOLUME = 1;
    private View mStartBtn;
    private View mStopBtn;
    /**
     * Drives the button visibility, the tip text and volume polling through adjustView and
     * adjustTip; only stopInnerRecord sets it back to IDLE.
     */
    private RecordState mRecordState = RecordState.IDLE;
    private View mRecorderView;
    private TextView mTip;
    private VolumeIndicator mLeftVolumeIndicator;
    private VolumeIndicator mRightVolumeIndicator;
    private String mIdleString;
    private String mPrepareString;
    private Recorder mRecorder;
    /**
     * Counted by timer ticks rather than read from a clock, so a stop 0.9 s after start still
     * leaves 0 and counts as too short.
     */
    private long mDuration;
    private String mDurationFormat;
    private DateFormat mDateFormat;
    private Timer mTimer;
    private OnInnerRecordListener mOnRecordListener;
    /**
     * Set while a polling message chain is running, so repeated adjustTip calls don't queue a
     * second chain.
     */
    private boolean mIsVoluming;
    // 音量大小改变消息
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VOLUME:
                    // 先更新音量，然后重复计算分贝值
                    takeIndicatorLevel();

                    // The chain goes on only while the view is visible; leaving RECORDING also
                    // removes the pending message in controlVolumeIndicator.
                    if (getVisibility() == VISIBLE) {
                        // 每隔200毫秒更新一次分贝
                        sendMessageDelayed(obtainMessage(UPDATE_VOLUME), 200);
                    }
                    break;
            }
        }
    };

    public RecorderView(Context context) {
        this(context, null);
    }

    public RecorderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Read before stopInnerRecord, which forces IDLE.
        boolean wasActive = mRecordState != RecordState.IDLE;
        stopInnerRecord();
        adjustView();
        if (mOnRecordListener != null) {
            if (wasActive) {
                mOnRecordListener.onResetRecord();
            }
            // Fired on every detach, even when idle, with false as the second argument, unlike the
            // true that cancelRecord passes.
            mOnRecordListener.onCancelRecord(getCurrentRecord(), false);
        }
    }

    private void init() {
        inflate(getContext(), R.layout.view_recorder, this);

        mRecorderView = findViewById(R.id.view_recorder);
        mTip = (TextView) findViewById(R.id.tv_tip);
        mStartBtn = findViewById(R.id.btn_start);
        mStopBtn = findViewById(R.id.btn_stop);

        // 录音状态控制
        mStartBtn.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);

        // 音量指示器
        mLeftVolumeIndicator = (VolumeIndicator) findViewById(R.id.volume_indicator_left);
        mRightVolumeIndicator = (VolumeIndicator) findViewById(R.id.volume_indicator_right);
        mLeftVolumeIndicator.setReverse(true);
        mRightVolumeIndicator.setReverse(false);


        mIdleString = "点击录音";
        mPrepareString = "准备中";

        mRecorder = new AudioRecorder();
        // Falls back to the internal cache directory when external storage gives null.
        String dir = getContext().getExternalCacheDir() == null ? getContext().getCacheDir().getAbsolutePath() :
                getContext().getExternalCacheDir().getAbsolutePath();
        mRecorder.setDirectory(dir + File.separator + "record");
        // 监听录音开始成功（初步判断权限）
        mRecorder.setOnRecordListener(new Recorder.OnInternalRecordListener() {

            @Override
            public void onStart() {
                // An empty or missing file after start is taken as a sign that recording
                // permission is denied, so the record is cancelled and a toast is shown.
                File file = new File(mRecorder.getFilePath());
                boolean isAvailable = false;
                if (file.exists() && file.length() > 0) {
                    isAvailable = true;
                }
                if (isAvailable) {
                    startRecord();
                } else {
                    cancelRecord();
                    Toast.makeText(RecorderView.this.getContext(), "应用的录音权限已被禁用", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                cancelRecord();
                Toast.makeText(RecorderView.this.getContext(), "请检查应用的录音权限是否已经打开", Toast.LENGTH_SHORT).show();
            }
        });
        // Formats the elapsed milliseconds as an epoch time in UTC so that no zone offset is
        // added, e.g. 65000 becomes "1:05".
        mDateFormat = new SimpleDateFormat("m:ss", Locale.ENGLISH);
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        adjustView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start) {
            prepareRecord();
        } else if (id == R.id.btn_stop) {
            stopRecord();
        }
    }

    /**
     * 准备录音
     */
    private void prepareRecord() {
        // The state is set first so the tip shows mPrepareString while the recorder starts; its
        // onStart or onError callback decides what happens next.
        mRecordState = RecordState.PREPARE;
        adjustView();
        mRecorder.prepare();
    }

    /**
     * 录音开始
     */
    private void startRecord() {
        mRecordState = RecordState.RECORDING;

        mDuration = 0;
        mDurationFormat = "0:00";
        // The first tick comes after one second, so "0:00" stays on screen until then.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the tip update is posted to the view's thread and
                // not called directly.
                mDuration += 1000;
                mDurationFormat = mDateFormat.format(new Date(mDuration));
                mTip.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustTip();
                    }
                });

                if (mDuration >= MAX_RECORD_TIME) {
                    // 超过最大时长，停止录音
                    cancel();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            stopRecord();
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
     * 停止录音
     *
     * @return 是否停止成功
     */
    public boolean stopRecord() {
        // Returns false when already idle, and also when the record is shorter than
        // MIN_RECORD_TIME; onPlayRecord fires only on success.
        boolean success = resetRecord(false);
        if (success) {
            if (mOnRecordListener != null) {
                mOnRecordListener.onPlayRecord(getCurrentRecord());
            }
        }
        return success;
    }

    /**
     * 取消录音
     */
    private void cancelRecord() {
        // Passes true, so the minimum-length check is skipped and any non-idle record is
        // cancelled.
        boolean success = resetRecord(true);
        if (success) {
            if (mOnRecordListener != null) {
                mOnRecordListener.onCancelRecord(getCurrentRecord(), true);
            }
        }
    }

    /**
     * Stops the timer and recorder without updating the views or calling the listener; callers do
     * that afterwards.
     */
    private void stopInnerRecord() {
        mRecordState = RecordState.IDLE;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mRecorder != null) {
            mRecorder.stop();
        }
    }

    /**
     * 重置
     *
     * @param isCancel 是否取消录音（不检查时长）
     * @return 是否重置成功
     */
    private boolean resetRecord(boolean isCancel) {
        boolean isSuccess;
        // When idle, nothing is stopped and no callback fires.
        if (mRecordState == RecordState.IDLE) {
            isSuccess = false;
        } else {
            stopInnerRecord();

            adjustView();
            isSuccess = true;
            if (!isCancel) {
                // E.g. a stop before the first tick leaves mDuration at 0, which is below 1000, so
                // onTooShortRecord fires and the result is false.
                isSuccess = mDuration >= MIN_RECORD_TIME;
                if (!isSuccess) {
                    if (mOnRecordListener != null) {
                        mOnRecordListener.onTooShortRecord(getCurrentRecord());
                    }
                }
            }
            // Fires after both a successful and a too-short stop, and after a cancel.
            if (mOnRecordListener != null) {
                mOnRecordListener.onResetRecord();
            }
        }
        return isSuccess;
    }

    private Record getCurrentRecord() {
        // A new Record is built on each call from the recorder's current path and the tick-based
        // duration.
        return new Record(mRecorder.getFilePath(), mDuration);
    }

    /**
     * 调整控件
     */
    private void adjustView() {
        // adjustTip also starts or stops volume polling, so each state change runs through here.
        adjustTip();
        if (mRecordState == RecordState.IDLE) {
            mStartBtn.setVisibility(VISIBLE);
            mStopBtn.setVisibility(GONE);
        } else {
            mStartBtn.setVisibility(GONE);
            mStopBtn.setVisibility(VISIBLE);
        }
    }

    private void adjustTip() {
        if (mRecordState == RecordState.IDLE) {
            mTip.setText(mIdleString);
        } else if (mRecordState == RecordState.PREPARE) {
            mTip.setText(mPrepareString);
        } else if (mRecordState == RecordState.RECORDING) {
            mTip.setText(mDurationFormat);
        }

        // The indicators show only in RECORDING; PREPARE and IDLE both hide them and stop polling.
        controlVolumeIndicator(mRecordState != RecordState.RECORDING);
    }

    private void controlVolumeIndicator(boolean isHide) {
        if (isHide) {
            mLeftVolumeIndicator.setVisibility(GONE);
            mRightVolumeIndicator.setVisibility(GONE);
            mIsVoluming = false;
            mHandler.removeMessages(UPDATE_VOLUME);
        } else {
            mLeftVolumeIndicator.setVisibility(VISIBLE);
            mRightVolumeIndicator.setVisibility(VISIBLE);

            if (!mIsVoluming) {
                mIsVoluming = true;
                // Starts the chain at once; handleMessage then repeats it every 200 ms.
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_VOLUME));
            }
        }
    }

    /**
     * 音量指示
     */
    private void takeIndicatorLevel() {
        // The same amplitude feeds both indicators; the left one was set to reverse in init, so
        // the two mirror each other.
        int amplitude = mRecorder.getAmplitude();
        mLeftVolumeIndicator.takeIndicatorLevel(amplitude);
        mRightVolumeIndicator.takeIndicatorLevel(amplitude);
    }

    /**
     * Protected, so only code in this package or a subclass can register the listener that
     * receives the start, stop, cancel and reset callbacks.
     */
    protected void setOnRecordListener(OnInnerRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }
}
