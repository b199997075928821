package com.dy.ebssdk.bean;

import java.util.List;

/**
 * The marking of an answered paper (chk-analyze): status, submit time (ms), the analyses and the user's answers.
 */
public class ChkAnalyze {
    private String status;
    private long submitTime2;
    private List<Analyze> analyze;
    private List<UserAnswer> answer;

    public String getStatus() {
        return status;
    }

    public long getSubmitTime2() {
        return submitTime2;
    }

    public List<Analyze> getAnalyze() {
        return analyze;
    }

    public List<UserAnswer> getAnswer() {
        return answer;
    }
}
