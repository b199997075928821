/*
 * Carries one user's answer to a question plus fields such as score, status, remark and msg, and
 * turns the raw answer items in aItem into lists shaped for single-answer, multiple-choice and
 * fill-in-blank questions. Each of the three getters builds a new list, so callers can change the
 * result without touching aItem. They differ in how they treat blank input: getUserAns drops
 * everything if any item is blank, getCheckAns reads only the first item, and getBlankUserAns
 * keeps every item as it is.
 */
package com.dy.ebssdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserAnswer implements Serializable {
    private static final long serialVersionUID  = 1L;

    /**
     * Starts as an empty list, but setaItem can replace it with null, which is why the getters
     * check for null.
     */
    private List<String>      aItem             = new ArrayList<String>();
    private String            seq;
    private int               qId;
    private float             score;
    private String            remark;
    private String            status;
    private String            msg;
    private int               right;
    private String            qGrp;

    /**
     * All or nothing: if any item is null or empty the whole result is an empty list, so
     * ["A","","C"] gives [] rather than ["A","C"].
     */
    public List<String> getUserAns() {
        if(aItem == null || aItem.size() <= 0) {
            return new ArrayList<String>();
        } else {
            List<String> res = new ArrayList<String>();
            for(int i = 0; i < aItem.size(); i++) {
                String stuAns = aItem.get(i);
                if(stuAns == null || "".equals(stuAns)) {
                    return new ArrayList<String>();
                } else {
                    res.add(stuAns);
                }
            }
            return res;
        }
    }

    // 多选答案
    public List<String> getCheckAns() {
        if(aItem == null || aItem.size() <= 0) {
            return new ArrayList<String>();
        } else {
            List<String> res = new ArrayList<String>();
            // Multiple-choice answers come as one string in the first item, split into one entry
            // per character, e.g. "ACD" gives ["A","C","D"]; any later items are ignored.
            String s = aItem.get(0);
            char[] c = s.toCharArray();
            for(int i = 0; i < c.length; i++) {
                res.add(String.valueOf(c[i]));
            }
            return res;
        }
    }

    // 填空
    public List<String> getBlankUserAns() {
        // Unlike getUserAns, this keeps null and empty items, so each blank keeps its position,
        // e.g. ["x","","z"] stays three items long.
        List<String> res = new ArrayList<String>();
        if(aItem != null) {
            for(int i = 0; i < aItem.size(); i++) {
                res.add(aItem.get(i));
            }
        }
        return res;
    }

    public List<String> getaItem() {
        return this.aItem;
    }

    public void setaItem(List<String> aItem) {
        this.aItem = aItem;
    }

    public String getSeq() {
        return this.seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public int getqId() {
        return this.qId;
    }

    public void setqId(int qId) {
        this.qId = qId;
    }

    public float getScore() {
        return this.score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRight() {
        return this.right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public String getqGrp() {
        return this.qGrp;
    }

    public void setqGrp(String grp) {
        this.qGrp = grp;
    }
}
