/*
 * Plays one sound at a time through the shared VoicePlayer singleton, with a play/pause button, a
 * seek bar and elapsed/total time labels. play() resets the controls and starts the player. The
 * player's callbacks, which arrive here once initMediaListener registers this view, enable the
 * controls and start a background thread. Every 500 ms that thread posts message 0 to a Handler,
 * which copies the player position into the bar and label. Seeking, pausing and completion share
 * currentPosition and isCompletion, and release() stops the player and the updater thread.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.VoicePlayer;

import org.cny.awf.net.http.H;

public class CPlayAudioView extends LinearLayout implements
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        VoicePlayer.OnPlayListener {

    private Context context;

    private ImageView iv_play_pause;
    private SeekBar sb_video;
    private TextView tv_real_time;
    private TextView tv_all_time;

    /**
     * Optional listener, told of start, error and completion after this view has updated its own
     * controls.
     */
    private IPlayCallback iPlayCallback;

    public void setPlayCallback(IPlayCallback playCallback) {
        this.iPlayCallback = playCallback;
    }

    public CPlayAudioView(Context context) {
        this(context, null);
    }

    /**
     * Views are inflated and listeners bound in the constructor, so the controls exist before any
     * play call.
     */
    public CPlayAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
        bindEvent();
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; initViews hides the button with GONE.
     */
    public void showLeftPauseBtn(int visibility) {
        iv_play_pause.setVisibility(visibility);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with this view as parent and attaches the layout, so findViewById on the
        // returned root finds the children.
        View root = inflater.inflate(R.layout.view_progress_play_audio, this);

        iv_play_pause = (ImageView) root.findViewById(R.id.img_play_pause_sound);
        sb_video = (SeekBar) root.findViewById(R.id.sb_progress_sound);
        tv_real_time = (TextView) root.findViewById(R.id.tv_real_time_sound);
        tv_all_time = (TextView) root.findViewById(R.id.tv_all_time_sound);

        showLeftPauseBtn(GONE);

    }

    /**
     * 事件绑定
     */
    protected void bindEvent() {
        iv_play_pause.setOnClickListener(this);

        sb_video.setOnSeekBarChangeListener(this);
    }

    protected void initMediaListener() {
        isCompletion = false;
        // Makes this view VoicePlayer's play listener, so start, completion and error callbacks
        // arrive here. isCompletion is cleared so an old finish doesn't send the next resume back
        // to 0.
        VoicePlayer.getInstance().setOnPlayListener(this);
    }

    private void recoverInit() {
        // Controls stay disabled from here until onStartPlayVoice re-enables them, so nothing can
        // be seeked or toggled before the player starts.
        tv_real_time.setText("00:00");
        tv_all_time.setText("00:00");
        sb_video.setProgress(0);
        sb_video.setEnabled(false);
        iv_play_pause.setEnabled(false);
    }

    private void updateEnable(boolean can) {
        sb_video.setEnabled(can);
        iv_play_pause.setEnabled(can);
    }

    /**
     * Path of the latest play() request. onStopTrackingTouch passes it back when seeking, and
     * onStartPlayVoice copies it into lastPath.
     */
    protected String soundPath;

    /**
     * Set only in onStartPlayVoice, so a path whose playback never started still counts as new on
     * the next play().
     */
    private String lastPath = "";

    public void play(String soundPath) {
        this.soundPath = soundPath;
        // For the same path as the last started one: with no MediaPlayer the controls are reset
        // and playback restarts; otherwise only the seek-bar updater is restarted, without
        // reloading.
        if (lastPath.equals(soundPath)) {
            //相同路径
            if (VoicePlayer.getInstance().getMediaPlayer() == null) {
                recoverInit();
                initMediaListener();
                VoicePlayer.getInstance().play(context, soundPath);
            } else {
                updateSeekBar();
            }
        } else {
            // For a new path, this view registers as listener only when no MediaPlayer exists;
            // otherwise the existing registration is relied on.
            if (VoicePlayer.getInstance().getMediaPlayer() == null) {
                initMediaListener();
            }
            recoverInit();
            isCompletion = false;
            VoicePlayer.getInstance().play(context, soundPath);
        }
    }

    /**
     * Saved position in milliseconds, set on pause and seek and handed to seekTo when resuming.
     */
    protected int currentPosition = 0;

    protected boolean PauseFlag = false;

    /**
     * Does nothing unless the player is playing, so repeated calls keep the first saved position.
     */
    public void pause() {
        VoicePlayer mp = VoicePlayer.getInstance();
        if (mp.isPlaying()) {
            mp.pause();
            controlPlayButton(R.drawable.img_pause_video_green);
            currentPosition = mp.getCurrentPosition();
            PauseFlag = true;
        }
    }

    public void playOrPause() {
        VoicePlayer mp = VoicePlayer.getInstance();
        if (mp.isPlaying()) {
            mp.pause();
            controlPlayButton(R.drawable.img_pause_video_green);
            currentPosition = mp.getCurrentPosition();
            PauseFlag = true;
        } else {
            // After completion the saved position is dropped: for a finished 65000 ms clip,
            // playOrPause seeks to 0 rather than 65000.
            if (isCompletion) {
                currentPosition = 0;
            }
            mp.seekTo(currentPosition, true);
            controlPlayButton(R.drawable.img_play_video_greeen);
            PauseFlag = false;
            isCompletion = false;
        }
    }

    /**
     * 控制按钮状态
     *
     * @param state
     */
    private void controlPlayButton(int state) {

        iv_play_pause.setImageResource(state);

    }

    protected void stop() {

        VoicePlayer.getInstance().stop();
    }

    public void release() {
        stop();

        VoicePlayer.getInstance().release();
        isCompletion = false;
        stopUpdateThread();
    }

    /**
     * Seek-bar updater thread; updateSeekBar stops the previous one before starting another, so at
     * most one runs.
     */
    protected Thread thread;

    /**
     * Loop flag of the updater thread rather than player state; cleared by stopUpdateThread and
     * onPlayError.
     */
    protected boolean isPlaying;

    protected void stopUpdateThread() {
        // Clearing the flag ends the loop at its next check. The interrupt cuts the 500 ms sleep
        // short, and the thread's catch absorbs the resulting exception.
        isPlaying = false;
        if (thread != null) {
            try {
                thread.interrupt();
                thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * a.更新进度条和实际时间 b.更新进度条的最大值 c.更新总时间
     */
    protected void updateSeekBar() {
        String allTime = CTools.milliseconds2Time(VoicePlayer.getInstance().getDuration());
        // The bar's max is the duration in milliseconds, so progress equals the position: a 65000
        // ms clip gives max 65000, and halfway is 32500.
        sb_video.setMax(VoicePlayer.getInstance().getDuration());
        tv_all_time.setText(allTime);

        stopUpdateThread();
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    isPlaying = true;
                    while (isPlaying) {
                        //发送消息通知更新进度条
                        handler.sendEmptyMessage(0);
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    protected boolean isCompletion = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.img_play_pause_sound) {
            playOrPause();
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the view; message 0 is the only one acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int progress = VoicePlayer.getInstance().getCurrentPosition();
                sb_video.setProgress(progress);
                String real_time = CTools.milliseconds2Time(progress);

                tv_real_time.setText(real_time);
                // Once playback has finished, the label and bar are pinned to the full duration
                // while the updater keeps running.
                if (isCompletion) {
                    tv_real_time.setText(CTools.milliseconds2Time(VoicePlayer.getInstance().getDuration()));
                    sb_video.setProgress(VoicePlayer.getInstance().getDuration());
                }
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking happens only when the thumb is released, since onProgressChanged is empty. The
        // saved position lets a later resume start there.
        int progress = seekBar.getProgress();
        isCompletion = false;
        currentPosition = progress;
        VoicePlayer.getInstance().seekTo(context, soundPath, progress);
    }

    @Override
    public void onCompletionPlayVoice() {
        // Completion leaves the updater running; isCompletion keeps the display at the end and
        // makes the next playOrPause start from 0.
        controlPlayButton(R.drawable.img_pause_video_green);

        sb_video.setProgress(VoicePlayer.getInstance().getDuration());

        isCompletion = true;
        PauseFlag = true;

        if (iPlayCallback != null) {
            iPlayCallback.onPlayComplete();
        }
    }

    @Override
    public void onPlayError() {
        // Ends the updater loop and marks completion so a retry through playOrPause starts from 0.
        // The toast uses H.CTX rather than this view's context.
        isPlaying = false;
        isCompletion = true;
        CToastUtil.toastShort(H.CTX, "播放失败了");
        if (iPlayCallback != null) {
            iPlayCallback.onPlayError();
        }
    }

    @Override
    public void onStartPlayVoice() {
        updateEnable(true);

        // Recording the path only after playback starts lets a later play() of the same path skip
        // reloading.
        lastPath = soundPath;

        controlPlayButton(R.drawable.img_play_video_greeen);
        updateSeekBar();

        if (iPlayCallback != null) {
            iPlayCallback.onPlayStart();
        }
    }

    public interface IPlayCallback {
        void onPlayStart();

        void onPlayError();

        void onPlayComplete();
    }
}
