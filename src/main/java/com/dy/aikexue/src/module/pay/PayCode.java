/*
 * Payment channel codes that PayFragment passes on to BuyHelper.
 */
package com.dy.aikexue.src.module.pay;

public class PayCode {

    /**
     * 支付宝支付
     */
    public static final int PAY_ZFB = 2;

    /**
     * 微信支付
     */
    public static final int PAY_WX = 8;
}
