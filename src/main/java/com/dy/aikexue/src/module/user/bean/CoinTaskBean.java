/*
 * Describes one coin-earning task in a list: its name, description, reward amount, whether it can
 * be claimed, two button labels and a click callback. The click behaviour lives in the bean as a
 * ClickActionListener, so the code that renders a task can call action() without knowing what the
 * task does. The two labels are fixed at construction, while the other fields can be changed
 * through setters.
 */
package com.dy.aikexue.src.module.user.bean;

/**
 * 爱币任务
 */
public class CoinTaskBean {
    /**
     * The two labels have getters but no setters, so they can only be given through the
     * constructor.
     */
    private String normalText;  // 正常状态文字
    private String notText;    // 完成状态文字
    private String name; // 任务名称
    private String des; // 任务描述
    private int coinAddCount; // 任务可获取的爱币数量
    private boolean isReceive; // 是否可以领取

    /**
     * This can be swapped after construction through the setter, and it may be null if the
     * constructor was given null.
     */
    private ClickActionListener clickActionListener; // 点击事件监听

    public void setClickActionListener(ClickActionListener clickActionListener) {
        this.clickActionListener = clickActionListener;
    }

    public ClickActionListener getClickActionListener() {
        return clickActionListener;
    }

    /**
     * The argument order differs from the field order: normalText and notText come after isReceive
     * and are both Strings, so passing them in the wrong order still compiles.
     */
    public CoinTaskBean(String name, String des, int coinAddCount, boolean isReceive, String normalText, String notText, ClickActionListener clickActionListener) {
        this.normalText = normalText;
        this.notText = notText;
        this.name = name;
        this.des = des;
        this.coinAddCount = coinAddCount;
        this.isReceive = isReceive;
        this.clickActionListener = clickActionListener;
    }

    public String getNormalText() {
        return normalText;
    }

    public String getNotText() {
        return notText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getCoinAddCount() {
        return coinAddCount;
    }

    public void setCoinAddCount(int coinAddCount) {
        this.coinAddCount = coinAddCount;
    }

    public boolean isReceive() {
        return isReceive;
    }

    public void setReceive(boolean receive) {
        isReceive = receive;
    }

    public interface ClickActionListener {
        void action();
    }
}
