/*
 * Holds one test-bank record, with a nested QBTestExtra type for the duration, score and start
 * value that ext is described as carrying. Most fields have getters only, so within this class
 * only submitTime, ext and look_all_decribe can be changed through methods. Nothing here parses
 * ext into a QBTestExtra.
 */
package com.dy.rcp.bean;

public class QBTestItem {
    private String  submitTime;//提交时间
    private float   price;//费用
    private int     bankId;//题库ID
    /**
     * Starts with a fixed time string, so getTime returns that value rather than null until the
     * field is filled some other way.
     */
    private String  time = "2015-04-06 12:46:08";//更新时间
    private String  desc;//描述
    private String  a_status;//状态(已购买ORDERED 已提交SUBMITTED)
    private String  answerIds;//答案集合
    private int     p2bId;//购买ID
    private String  testName;//题库名称
    private int     id;//主键ID
    private String  name;//名称
    private String  ext;//额外信息(json)
    private boolean look_all_decribe = false;//是否查看全部描述.默认否。

    public String getSubmitTime() {
        return submitTime;
    }

    /**
     * Because it is a non-static inner class, each QBTestExtra must be created through an
     * enclosing QBTestItem, as in item.new QBTestExtra().
     */
    public class QBTestExtra{//ext字段内容

        private int      duration;//测试历时(s)
        private int      score;//测试成绩
        private long     begin;//开始时间

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public long getBegin() {
            return begin;
        }

        public void setBegin(long begin) {
            this.begin = begin;
        }
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public float getPrice() {
        return price;
    }

    public int getBankId() {
        return bankId;
    }

    public String getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    public String getA_status() {
        return a_status;
    }

    public String getAnswerIds() {
        return answerIds;
    }

    public int getP2bId() {
        return p2bId;
    }

    public String getTestName() {
        return testName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLook_all_decribe() {
        return look_all_decribe;
    }

    public void setLook_all_decribe(boolean look_all_decribe) {
        this.look_all_decribe = look_all_decribe;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

}
