/*
 * Holds the changing per-question state of the open paper. It keeps the question's identifiers,
 * group, type and score, the user's answers and the right answers as string lists, and flags for
 * answered and right. Fields are public and also reachable through setters. The adapters and the
 * report read isAnswered directly, and QuestionBlankAdapter writes it from blank edits.
 */
package com.dy.ebssdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer card entry of one question: its place (abs: its page), number, group, ids, type, score, the user's
 * answer and the right one.
 */
public class AnswerCard {
    public int abs;
    public String qSeq;
    public float score;
    public String gType;
    public int qid;
    public int paper2qId;
    public int qType;
    public String gid;
    /**
     * Both lists start empty instead of null, so a card that was never filled in can still be
     * iterated. The setters replace the list object itself rather than copying into it.
     */
    public List<String> answerList = new ArrayList<String>();
    public List<String> ranswerList = new ArrayList<String>();
    public boolean isAnswered;
    public boolean isRight;

    public void setAbs(int abs) {
        this.abs = abs;
    }

    public String getqSeq() {
        return qSeq;
    }

    public void setqSeq(String qSeq) {
        this.qSeq = qSeq;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setgType(String gType) {
        this.gType = gType;
    }

    public int getQid() {
        return qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    public void setPaper2qId(int paper2qId) {
        this.paper2qId = paper2qId;
    }

    public int getqType() {
        return qType;
    }

    public void setqType(int qType) {
        this.qType = qType;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public List<String> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<String> answerList) {
        this.answerList = answerList;
    }

    public List<String> getRanswerList() {
        return ranswerList;
    }

    public void setRanswerList(List<String> ranswerList) {
        this.ranswerList = ranswerList;
    }
}
