package com.dy.ebssdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A question of a paper (get-paper): id, number, type (10 single choice, 20 multiple, 30 true/false, 35 blanks,
 * 40 short answer), text, choices, group; its analysis and the user's answer are set later.
 */
public class Question implements Serializable {
    private int id;
    private String seq;
    private int type;
    private String desc;
    private List<QuestionOption> options;
    private int p2qId;
    private String qGrp;
    private Analyze analyze = new Analyze();
    private UserAnswer answers = new UserAnswer();

    public int getId() {
        return id;
    }

    public String getSeq() {
        return seq;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public List<QuestionOption> getOptions() {
        return options;
    }

    public int getP2qId() {
        return p2qId;
    }

    public String getqGrp() {
        return qGrp;
    }

    public Analyze getAnalyze() {
        return analyze;
    }

    public void setAnalyze(Analyze analyze) {
        this.analyze = analyze;
    }

    public UserAnswer getAnswers() {
        return answers;
    }

    public void setAnswers(UserAnswer answers) {
        this.answers = answers;
    }
}
