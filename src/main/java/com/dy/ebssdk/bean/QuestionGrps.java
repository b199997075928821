package com.dy.ebssdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group of questions of a paper (its type name, as 单选题) and its questions.
 */
public class QuestionGrps implements Serializable {
    private String name;
    private List<Question> questions;

    public String getName() {
        return name;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
