package com.dy.sdk.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The one audio player of the app, on Android's MediaPlayer; it reports to one listener. Other apps' music is
 * paused (audio focus taken) while this app plays.
 */
public class VoicePlayer {
    private static VoicePlayer instance;
    private MediaPlayer mediaPlayer;
    private OnPlayListener listener;
    private Context appContext;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    /** Plays path (a file or a URL) from its start, in place of what played before. */
    public void play(Context context, String path) {
        play(context, path, 0);
    }

    private void play(Context context, String path, final int position) {
        release();
        appContext = context.getApplicationContext();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                pauseOtherAppMusic(context);
                mp.seekTo(position);
                mp.start();
                if (listener != null) {
                    listener.onStartPlayVoice();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reStartOtherAppMusic(context);
                if (listener != null) {
                    listener.onCompletionPlayVoice();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reStartOtherAppMusic(context);
                if (listener != null) {
                    listener.onPlayError();
                }
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onPlayError();
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /** Goes to position (ms), and plays on from there when start. */
    public void seekTo(int position, boolean start) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
            if (start) {
                mediaPlayer.start();
            }
        }
    }

    /** Goes to position of path: in the current player, or in a new one for path when none is left. */
    public void seekTo(Context context, String path, int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        } else {
            play(context, path, position);
        }
    }

    public void stop() {
        if (isPlaying()) {
            mediaPlayer.stop();
        }
        abandonFocus();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        abandonFocus();
    }

    private void abandonFocus() {
        if (appContext != null) {
            reStartOtherAppMusic(appContext);
        }
    }

    /** Takes the audio focus, so that other apps pause their music. */
    public static void pauseOtherAppMusic(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /** Gives the audio focus back. */
    public static void reStartOtherAppMusic(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
    }

    public interface OnPlayListener {
        void onStartPlayVoice();

        void onCompletionPlayVoice();

        void onPlayError();
    }
}
