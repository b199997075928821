/*
 * Inflates view_record_play and keeps its duration text and buttons. Only the play button is
 * handled here; cancel and send go to the host through the getters. Playback goes through the
 * shared VoicePlayer: a tap registers this view as listener, and the callbacks switch the icon to
 * pause on start and back to play on completion or error. setRecord must come before a tap plays
 * anything; deleteRecord removes the file and release frees the player.
 */
package com.dy.sdk.view.record;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.VoicePlayer;

/**
 * The finished recording, before it is sent: its length, a button that plays it back (and stops it), and the
 * cancel and send buttons that its host handles.
 */
public class RecordPlayView extends FrameLayout implements View.OnClickListener, VoicePlayer.OnPlayListener {
    private final TextView mDuration;
    private final ImageView mPlayBtn;
    private final View mCancelBtn;
    private final View mSendBtn;
    private Record mRecord;

    public RecordPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_record_play, this);
        mDuration = (TextView) findViewById(R.id.tv_record_duration);
        mPlayBtn = (ImageView) findViewById(R.id.iv_record_play);
        mCancelBtn = findViewById(R.id.tv_cancel);
        mSendBtn = findViewById(R.id.tv_send);
        mPlayBtn.setOnClickListener(this);
    }

    public View getCancelBtn() {
        return mCancelBtn;
    }

    public View getSendBtn() {
        return mSendBtn;
    }

    public Record getRecord() {
        return mRecord;
    }

    public void setRecord(Record record) {
        mRecord = record;
        // Shows whole seconds, rounded down, followed by a double quote: 12500 ms shows 12".
        mDuration.setText(record.getDuration() / 1000 + "\"");
        // A newly set record isn't playing, so the icon goes back to play.
        mPlayBtn.setImageResource(R.drawable.img_play_media_grey_bg);
    }

    @Override
    public void onClick(View v) {
        VoicePlayer player = VoicePlayer.getInstance();
        // The player is shared, so any playback going on, even one started by another view, is
        // stopped by the tap instead of this record starting.
        if (player.isPlaying()) {
            stop();
        } else if (mRecord != null) {
            // The listener is set before play, so the start callback reaches this view.
            player.setOnPlayListener(this);
            player.play(getContext(), mRecord.getPath());
        }
    }

    /** Stops the playback. */
    public void stop() {
        VoicePlayer.getInstance().stop();
        // The icon is reset here directly, since the player's stop doesn't go through any of the
        // callbacks below.
        mPlayBtn.setImageResource(R.drawable.img_play_media_grey_bg);
    }

    /** Deletes the recording's file; there is no recording any more. */
    public void deleteRecord() {
        if (mRecord != null) {
            mRecord.delete();
            // After this, taps play nothing until setRecord is called again.
            mRecord = null;
        }
    }

    /** Frees the player; the recording stays. */
    public void release() {
        stop();
        VoicePlayer.getInstance().release();
    }

    @Override
    public void onStartPlayVoice() {
        mPlayBtn.setImageResource(R.drawable.img_pause_media_grey_bg);
    }

    @Override
    public void onCompletionPlayVoice() {
        mPlayBtn.setImageResource(R.drawable.img_play_media_grey_bg);
    }

    @Override
    public void onPlayError() {
        mPlayBtn.setImageResource(R.drawable.img_play_media_grey_bg);
    }
}
