package com.dy.sdk.view.record;

/**
 * The states of a recorder view: idle, getting the recorder ready, recording, and (hold-to-talk) over its play or
 * delete button.
 */
enum RecordState {
    IDLE, PREPARE, RECORDING, PLAY, DELETE
}
