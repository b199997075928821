/*
 * Holds one recharge option: the coin amount it grants, its money price, and an isEnable flag that
 * drives its selected look. The constructor takes coinCount before money, and both are floats, so
 * swapped arguments compile silently.
 */
package com.dy.aikexue.src.module.user.bean;

/**
 * 充值实体
 */
public class RechargeBean {
    private boolean isEnable; // 选中效果
    private float coinCount; // 所充金额，单位：爱币
    private float money; // 所价格
    public RechargeBean(float coinCount, float money, boolean isEnable) {
        this.isEnable = isEnable;
        this.coinCount = coinCount;
        this.money = money;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public float getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(float coinCount) {
        this.coinCount = coinCount;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }
}
