/*
 * Public callbacks that RecordMergeView forwards to its host; StubRecordListener adds a notice
 * that the preview's cancel button was clicked.
 */
package com.dy.sdk.view.record;

public interface OnRecordListener {
    // 录音开始
    void onStatRecord();

    // 发送录音
    void onSendRecord(Record record);

    // 重置录音
    void onResetRecord();

    // 取消录音
    void onCancelRecord();

    /**
     * 额外带有取消按钮点击回调的监听
     */
    abstract class StubRecordListener implements OnRecordListener {
        // 点击了取消按钮
        public abstract void onClickCancel();
    }
}
