package com.dy.ebssdk.bean;

import java.io.Serializable;

/**
 * A choice of a question: its code (A, B, ...) and text.
 */
public class QuestionOption implements Serializable {
    private String code;
    private String content;

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
