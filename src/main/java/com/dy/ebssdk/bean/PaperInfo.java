package com.dy.ebssdk.bean;

import java.util.List;

/**
 * A paper (get-paper): its name and question groups.
 */
public class PaperInfo {
    private String name;
    private List<QuestionGrps> qParse;

    public String getName() {
        return name;
    }

    public List<QuestionGrps> getqParse() {
        return qParse;
    }
}
