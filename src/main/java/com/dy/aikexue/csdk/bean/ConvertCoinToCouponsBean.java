/*
 * Has getters only and no setters, so its values come from parsing alone. The data part holds the
 * balance left after the exchange.
 */
package com.dy.aikexue.csdk.bean;

/**
 * Coins turned into a coupon: {"data":{"coinNum":<coins left>}}.
 */
public class ConvertCoinToCouponsBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int coinNum;

        public int getCoinNum() {
            return coinNum;
        }
    }
}
