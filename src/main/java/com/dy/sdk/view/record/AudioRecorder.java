package com.dy.sdk.view.record;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.cny.awf.net.http.H;

import java.io.File;

/**
 * A Recorder on Android's MediaRecorder: AAC in an MPEG-4 file named by the time it starts. onStart is reported a
 * moment after the recorder starts, once it has written its first bytes (the view takes an empty file for a refused
 * permission).
 */
class AudioRecorder extends Recorder {
    private static final long START_CHECK_DELAY = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;

    @Override
    public void prepare() {
        stop();
        try {
            if (!RecorderPermissionHelper.hasRecordPermission(H.CTX)) {
                throw new SecurityException("no permission to record");
            }
            new File(directory).mkdirs();
            filePath = new File(directory, System.currentTimeMillis() + ".m4a").getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            stop();
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recorder != null && listener != null) {
                    listener.onStart();
                }
            }
        }, START_CHECK_DELAY);
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any audio came: the file stays empty
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public int getAmplitude() {
        return recorder != null ? recorder.getMaxAmplitude() : 0;
    }
}
