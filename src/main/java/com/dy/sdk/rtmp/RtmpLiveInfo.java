package com.dy.sdk.rtmp;

/**
 * A live course's state: status 0 connecting, 100 not started, 200 live, 300 paused, 400 ended, 500 closed by the
 * administrator; attendeeJoinURL the stream (rtmp://, or http(s) .flv).
 */
public class RtmpLiveInfo {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int status;
        private String attendeeJoinURL;

        public int getStatus() {
            return status;
        }

        public String getAttendeeJoinURL() {
            return attendeeJoinURL;
        }
    }
}
