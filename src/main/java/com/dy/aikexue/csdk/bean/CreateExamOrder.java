/*
 * Holds an order-creation reply: the order number plus payment data for two channels, an Alipay
 * order string and a WeChat request. WeiXinA copies its signed fields into the WeChat SDK's PayReq
 * on request.
 */
package com.dy.aikexue.csdk.bean;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * A created order: {"data":{"order":{"ono":..},"alipay_a":"<Alipay order string>","weixin_a":{<PayReq fields>}}}.
 */
public class CreateExamOrder {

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
        private OrderBean order;
        private String alipay_a;
        private WeiXinA weixin_a;

        public OrderBean getOrder() {
            return order;
        }

        public String getAlipay_a() {
            return alipay_a;
        }

        public WeiXinA getWeixin_a() {
            return weixin_a;
        }

        public static class OrderBean {
            private String ono;

            public String getOno() {
                return ono;
            }
        }

        /**
         * WeChat's payment request, as the server signed it.
         */
        public static class WeiXinA {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * "package" is a Java keyword, so the field takes another name and SerializedName maps
             * the JSON key onto it.
             */
            @SerializedName("package")
            private String packageValue;
            private String noncestr;
            /**
             * Kept as a String because PayReq.timeStamp is a String.
             */
            private String timestamp;
            private String sign;

            /**
             * Builds a new PayReq on each call, field by field. Nothing is re-signed here, so
             * changing any value before sending breaks the server's sign.
             */
            public PayReq getWXPayReq() {
                PayReq req = new PayReq();
                req.appId = appid;
                req.partnerId = partnerid;
                req.prepayId = prepayid;
                req.packageValue = packageValue;
                req.nonceStr = noncestr;
                req.timeStamp = timestamp;
                req.sign = sign;
                return req;
            }
        }
    }
}
