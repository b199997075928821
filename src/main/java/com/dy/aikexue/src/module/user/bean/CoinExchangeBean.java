/*
 * Plain data holders for a coin exchange screen. The outer object carries the list of exchange
 * options, a flag for whether exchanging is allowed, and the user's coin total. The nested
 * ExchangeBean describes one option: its title, its coin cost and its coupon price. The accessors
 * only store and return fields, so nothing here compares the total against an option's cost.
 */
package com.dy.aikexue.src.module.user.bean;

import java.util.List;

public class CoinExchangeBean {
    private List<ExchangeBean> exchangeBeanList; // 兑换列表
    private boolean isConvert; // 是否可以兑换
    /**
     * The total is a float, while each ExchangeBean cost is an int, so any comparison between them
     * mixes types.
     */
    private float totalCoinCount; // 爱币总数

    public void setConvert(boolean convert) {
        isConvert = convert;
    }

    public boolean isConvert() {
        return isConvert;
    }

    public void setExchangeBeanList(List<ExchangeBean> exchangeBeanList) {
        this.exchangeBeanList = exchangeBeanList;
    }

    public List<ExchangeBean> getExchangeBeanList() {
        return exchangeBeanList;
    }

    public void setTotalCoinCount(float totalCoinCount) {
        this.totalCoinCount = totalCoinCount;
    }

    public float getTotalCoinCount() {
        return totalCoinCount;
    }

    /**
     * It is static, so options can be built without an outer CoinExchangeBean; the constructor
     * fills all three fields at once.
     */
    public static class ExchangeBean {
        private String title; // 兑换标题
        private int coinCount; // 兑换所需爱币
        private float price; // 优惠券价格

        public ExchangeBean(String title, int coinCount, float price) {
            this.title = title;
            this.coinCount = coinCount;
            this.price = price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public float getPrice() {
            return price;
        }

        public void setCoinCount(int coinCount) {
            this.coinCount = coinCount;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCoinCount() {
            return coinCount;
        }

        public String getTitle() {
            return title;
        }
    }
}
