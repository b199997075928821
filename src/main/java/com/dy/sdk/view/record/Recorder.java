package com.dy.sdk.view.record;

/**
 * Records into a new file of a folder; reports when recording has started (or failed) to its listener.
 */
abstract class Recorder {
    protected String directory;
    protected String filePath;
    protected OnInternalRecordListener listener;

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setOnRecordListener(OnInternalRecordListener listener) {
        this.listener = listener;
    }

    /** The file of the current (or last) recording. */
    public String getFilePath() {
        return filePath;
    }

    /** Starts recording into a new file; the listener hears onStart or onError. */
    public abstract void prepare();

    public abstract void stop();

    /** The loudest level since the last call, 0 to 32767. */
    public abstract int getAmplitude();

    interface OnInternalRecordListener {
        void onStart();

        void onError(Throwable error);
    }
}
