/*
 * Hosts the recording UI in a NoScrollViewPager: an InterPhoneView page and a RecorderView page,
 * or only the RecorderView when the onlyRecorder attribute is true. It listens to both pages as
 * their OnInnerRecordListener and translates those internal events into the public
 * OnRecordListener. Other apps' music is paused at start and resumed when a recording stops, is
 * previewed, is cancelled or is too short. A stopped recording is sent at once, while a preview
 * swaps the pager area for a RecordPlayView whose cancel and send buttons delete or send the
 * record. During recording, paging is locked and the mode indicator hidden until onResetRecord
 * restores both.
 */
package com.dy.sdk.view.record;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.utils.VoicePlayer;
import com.dy.sdk.view.NoScrollViewPager;

/**
 * 整合对讲与录音的界面类
 */

public class RecordMergeView extends FrameLayout implements View.OnClickListener, OnInnerRecordListener {

    // 是否仅是录音一个按键
    private boolean onlyRecorder;
    // 录音的回调结果
    private OnRecordListener mOnRecordListener;
    // viewPager
    private NoScrollViewPager mViewPager;
    // 对讲模式
    private InterPhoneView mInterPhoneView;
    private TextView mInterPhoneTxt;
    private View mInterPhonePoint;
    // 语音模式
    private RecorderView mRecorderView;
    private TextView mRecorderTxt;
    private View mRecorderPoint;
    // 语音播放界面
    private RecordPlayView mRecordPlayView;
    // 合并体ui
    private View mRecordMerge;
    // 录音切换界面
    private View mRecordIndicator;
    // 录音标题样式辅助
    private View mRecordLabelAssist;


    public RecordMergeView(Context context) {
        this(context, null);
    }

    public RecordMergeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordMergeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RecordMergeView);
        // Read before init because the pager adapter's page count depends on it.
        onlyRecorder = ta.getBoolean(R.styleable.RecordMergeView_onlyRecorder, false);
        ta.recycle();
        init();
    }

    /**
     * 暂停当前正在播放的录音
     */
    public void stopPlayRecord() {
        mRecordPlayView.stop();
    }

    /**
     * 处理外部操作停止录音的逻辑
     */
    public void stopRecord() {
        // This acts only when the RecorderView page exists, since mRecorderView stays null until
        // the pager instantiates that page. If its stopRecord returns false, the InterPhoneView is
        // asked to end by previewing, which does nothing when that view is idle.
        if (mRecorderView != null) {// 当前处于录音模式
            boolean isStop = mRecorderView.stopRecord();
            if (!isStop && mInterPhoneView != null) {// 录音没有结束
                mInterPhoneView.playRecord();
            }
        }
    }

    private void init() {
        RecorderPermissionHelper.resetRecordPermission();

        inflate(getContext(), R.layout.view_record_merge, this);

        // 整个录音界面
        mRecordMerge = findViewById(R.id.layout_record_merge);
        // 录音模式切换提示指示
        mRecordIndicator = findViewById(R.id.layout_indicator);
        // 录音模式提示样式美化辅助
        mRecordLabelAssist = findViewById(R.id.tv_recorder_assist);

        // 录音播放界面
        mRecordPlayView = findViewById(R.id.record_play);
        // The play view's own cancel and send buttons are handled in this class's onClick.
        mRecordPlayView.getCancelBtn().setOnClickListener(this);
        mRecordPlayView.getSendBtn().setOnClickListener(this);
        // 录音类型提示
        mInterPhoneTxt = findViewById(R.id.tv_inter_phone);
        mInterPhoneTxt.setOnClickListener(this);
        mRecorderTxt = findViewById(R.id.tv_recorder);
        mRecorderTxt.setOnClickListener(this);
        // 录音标签描点
        mInterPhonePoint = findViewById(R.id.point_inter_phone);
        mRecorderPoint = findViewById(R.id.point_recorder);
        // 录音根界面
        mViewPager = findViewById(R.id.view_pager);
        // RecordPageAdapter creates the pages and assigns mInterPhoneView and mRecorderView as it
        // does so.
        mViewPager.setAdapter(new RecordPageAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changePageStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setCurrentItem(0);
        // 初始化录音界面
        changePageStyle(0);
        // 仅有录音页时隐藏切换指示
        if (mViewPager.getAdapter().getCount() == 1) {
            mRecordIndicator.setVisibility(GONE);
            mRecordLabelAssist.setVisibility(VISIBLE);
        }
    }

    class RecordPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page in onlyRecorder mode; otherwise the interphone page is at 0 and the
            // recorder page at 1, which is the order onClick's tab ids rely on.
            return onlyRecorder? 1 : 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call creates a new page view and overwrites the matching field, so after the
            // pager recreates a page the field points to the new instance.
            View item;
            if (onlyRecorder) {
                item = mRecorderView = new RecorderView(container.getContext());
                mRecorderView.setOnRecordListener(RecordMergeView.this);
            } else if (position == 0) {
                item = mInterPhoneView = new InterPhoneView(container.getContext());
                mInterPhoneView.setOnRecordListener(RecordMergeView.this);
            } else {
                item = mRecorderView = new RecorderView(container.getContext());
                mRecorderView.setOnRecordListener(RecordMergeView.this);
            }
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void changePageStyle(int position) {
        // Position 0 highlights the interphone tab and its point, and any other position
        // highlights the recorder tab.
        if (position == 0) {
            mInterPhonePoint.setVisibility(VISIBLE);
            mRecorderPoint.setVisibility(GONE);
            mInterPhoneTxt.setTextColor(getResources().getColor(R.color.color_font_green_dark));
            mRecorderTxt.setTextColor(getResources().getColor(R.color.font_grey));
        } else {
            mInterPhonePoint.setVisibility(GONE);
            mRecorderPoint.setVisibility(VISIBLE);
            mInterPhoneTxt.setTextColor(getResources().getColor(R.color.font_grey));
            mRecorderTxt.setTextColor(getResources().getColor(R.color.color_font_green_dark));
        }
    }

    private void controlPlayView(boolean isHide) {
        // True shows the recording area and hides the play view, and false does the reverse; this
        // method always switches the two together.
        if (isHide) {
            mRecordMerge.setVisibility(VISIBLE);
            mRecordPlayView.setVisibility(GONE);
        } else {
            mRecordMerge.setVisibility(GONE);
            mRecordPlayView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_inter_phone) {
            mViewPager.setCurrentItem(0, true);
        } else if (id == R.id.tv_recorder) {
            mViewPager.setCurrentItem(1, true);
        } else if (id == R.id.tv_cancel) {
            // Cancel hides the preview, deletes the previewed file and then releases the player.
            // Only a StubRecordListener host is told about the click; a plain OnRecordListener
            // host gets no callback for this button.
            controlPlayView(true);
            mRecordPlayView.deleteRecord();
            mRecordPlayView.release();
            // 取消录音按键点击
            if (mOnRecordListener instanceof OnRecordListener.StubRecordListener) {
                ((OnRecordListener.StubRecordListener) mOnRecordListener).onClickCancel();
            }
        } else if (id == R.id.tv_send) {
            // Send hides the preview and releases the player before handing the record to the
            // host, and nothing is sent if the play view holds no record.
            controlPlayView(true);
            mRecordPlayView.release();
            if (mOnRecordListener != null && mRecordPlayView.getRecord() != null) {
                mOnRecordListener.onSendRecord(mRecordPlayView.getRecord());
            }
        }
    }

    /**
     * 录音开始录制
     */
    @Override
    public void onStartRecord() {
        // Other apps' music stays paused for the whole recording, and every ending callback except
        // onResetRecord resumes it.
        VoicePlayer.pauseOtherAppMusic(getContext());
        // Paging is locked while a recording is in progress, and onResetRecord unlocks it.
        mViewPager.setNoScroll(true);
        if (mRecordIndicator.getVisibility() == VISIBLE) {
            mRecordIndicator.setVisibility(INVISIBLE);
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onStatRecord();
        }
    }

    @Override
    public void onStopRecord(Record record) {
        VoicePlayer.reStartOtherAppMusic(getContext());
        if (mOnRecordListener != null) {
            // A normal stop is sent to the host immediately, without going through the preview
            // screen.
            mOnRecordListener.onSendRecord(record);
        }
    }

    /**
     * 录音结束播放
     */
    @Override
    public void onPlayRecord(Record record) {
        VoicePlayer.reStartOtherAppMusic(getContext());
        // The preview screen replaces the recording area, and the host receives the record only if
        // send is pressed there.
        controlPlayView(false);
        mRecordPlayView.setRecord(record);
    }

    @Override
    public void onCancelRecord(Record record, boolean isDeleteFile) {
        VoicePlayer.reStartOtherAppMusic(getContext());
        // The file is deleted only when the caller asks for it, and the host's onCancelRecord
        // receives no record either way.
        if (isDeleteFile) {
            record.delete();
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onCancelRecord();
        }
    }

    @Override
    public void onResetRecord() {
        mViewPager.setNoScroll(false);
        // The VISIBLE and INVISIBLE checks here and in onStartRecord leave the indicator untouched
        // when the single-page layout has set it to GONE.
        if (mRecordIndicator.getVisibility() == INVISIBLE) {
            mRecordIndicator.setVisibility(VISIBLE);
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onResetRecord();
        }
    }

    @Override
    public void onTooShortRecord(Record record) {
        VoicePlayer.reStartOtherAppMusic(getContext());
        Toast.makeText(getContext(), "按键时间太短", Toast.LENGTH_SHORT).show();
        // The too-short file is deleted here, and the host never receives the record.
        record.delete();
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }
}
