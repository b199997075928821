/*
 * Callbacks the recording views use to report each stage, with the stop, play, cancel and
 * too-short callbacks passing a Record; RecordMergeView implements them.
 */
package com.dy.sdk.view.record;

interface OnInnerRecordListener {
    // 录音开始
    void onStartRecord();

    // 录音结束
    void onStopRecord(Record record);

    // 播放录音
    void onPlayRecord(Record record);

    // 取消录音
    void onCancelRecord(Record record, boolean isDeleteFile);

    // 重置录音
    void onResetRecord();

    // 录音时间太短
    void onTooShortRecord(Record record);
}
