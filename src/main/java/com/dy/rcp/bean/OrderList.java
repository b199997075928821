/*
 * Serializable order record: a header of ids, names, prices, payment and status fields plus two
 * nested lists. UserIncomeEntity entries pair a user id with an amount, and ItemsEntity entries
 * describe each purchased good. Apart from plain accessors, the only logic is a two-decimal price
 * formatter; status strings are exposed as constants, but no method here compares against them.
 * Prices are doubles throughout, unlike the float totals in OrderItem and OrderItem2.
 */
package com.dy.rcp.bean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class OrderList implements Serializable {
    public static final String ORDER_LIST = "orderlist";
    /**
     * Callers compare getStatus() against these themselves, since this class has no isPaid-style
     * helpers.
     */
    public static final String STATUS_CONFIRM = "CONFIRM";
    public static final String STATUS_PAID = "PAID";
    public static final String STATUS_UNPAY = "UNPAY";

    private static final long serialVersionUID = -5796893277770275552L;
    private int              tid;
    private String           orderNo;//订单编号
    private String           appId;//appId
    private int              seller;//卖家id
    private String           sellerName;//卖家用户名
    private int              buyer;//买家id
    private String           buyerName;//买家用户名
    /**
     * getTotalPriceFormat formats this field and never price, so the formatted text does not
     * reflect any difference between the two.
     */
    private double           totalPrice;//原价合计
    private double           price;//现价
    private String           orderType;//订单类型【10->课程，20->银行】
    private String           channel;//下单渠道 【APP-移动端】
    private String           discount;//优惠券券码
    private String           paytime;//支付时间
    private String           payway;//支付方式：【10->钱包，20->支付宝，30->微信】
    private String           time;//下单时间
    private String           status;//状态【UNPAY->未付款，PAID->已付款，CONFIRM->完成】
    /**
     * The getter returns this same list instance, so changes made through getUserIncome show up on
     * this order.
     */
    private List<UserIncomeEntity> UserIncome;//用户和进账金额
    private List<ItemsEntity>  items;//订单详情

    /**
     * Formats a double with the pattern 0.00, with no grouping, half-even rounding and
     * default-locale symbols: 19.9 gives 19.90 and 1234.5 gives 1234.50.
     */
    public static String getPriceFormat(double price) {
        NumberFormat nf = new DecimalFormat("0.00");
        return nf.format(price);
    }

    public String getTotalPriceFormat() {
        return getPriceFormat(getTotalPrice());
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSeller(int seller) {
        this.seller = seller;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setBuyer(int buyer) {
        this.buyer = buyer;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public void setPayway(String payway) {
        this.payway = payway;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserIncome(List<UserIncomeEntity> UserIncome) {
        this.UserIncome = UserIncome;
    }

    public void setItems(List<ItemsEntity> items) {
        this.items = items;
    }

    public int getTid() {
        return tid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getAppId() {
        return appId;
    }

    public int getSeller() {
        return seller;
    }

    public String getSellerName() {
        return sellerName;
    }

    public int getBuyer() {
        return buyer;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getPrice() {
        return price;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getChannel() {
        return channel;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPaytime() {
        return paytime;
    }

    public String getPayway() {
        return payway;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public List<UserIncomeEntity> getUserIncome() {
        return UserIncome;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }

    /**
     * One income entry. An order may carry several, and nothing here checks that their amounts add
     * up to price or totalPrice.
     */
    public static class UserIncomeEntity implements Serializable{
        private static final long serialVersionUID = 8333188018472772486L;
        private int    userId;//教师的userId
        private double money;//金额

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public int getUserId() {
            return userId;
        }

        public double getMoney() {
            return money;
        }
    }

    /**
     * One purchased line of the order. It repeats the order number, buyer, seller, time and status
     * at line level, and nothing in this class keeps those copies consistent with the enclosing
     * OrderList.
     */
    public static class ItemsEntity implements Serializable {
        private static final long serialVersionUID = 3348014406133970755L;
        private int              tid;
        private String           orderId;//订单ID
        private String           orderNo;//订单编号
        private String           goodId;//商品id，课程或银行
        private String           goodDetail;//商品描述
        /**
         * price is per unit while totalPrice and discountPrice cover the line. No method derives
         * one from the others, so totalPrice need not equal price times count.
         */
        private double           price;//单价
        private double           totalPrice;//商品总原价(购物车使用)
        private double           discountPrice;//商品总抵扣价（购物车使用）：（如通过代金券、打折）
        private int              buyer;//买家id
        private int              seller;//卖家id
        /**
         * The field has no initializer, so an entity whose count was never set reports 0.
         */
        private int              count;//购买数量（购物车使用），默认1
        private String           commentStatus;//评价状态【UNCOMMENT->未评价，COMMENTED->已评价】
        private String           remark;//销售备注
        private String           time;//下单时间
        private String           status;//状态【UNPAY->未付款，PAID->已付款，CONFIRM->完成】

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setGoodId(String goodId) {
            this.goodId = goodId;
        }

        public void setGoodDetail(String goodDetail) {
            this.goodDetail = goodDetail;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setTotalPrice(double totalPrice) {
            this.totalPrice = totalPrice;
        }

        public void setDiscountPrice(double discountPrice) {
            this.discountPrice = discountPrice;
        }

        public void setBuyer(int buyer) {
            this.buyer = buyer;
        }

        public void setSeller(int seller) {
            this.seller = seller;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setCommentStatus(String commentStatus) {
            this.commentStatus = commentStatus;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getTid() {
            return tid;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getGoodId() {
            return goodId;
        }

        public String getGoodDetail() {
            return goodDetail;
        }

        public double getPrice() {
            return price;
        }

        public double getTotalPrice() {
            return totalPrice;
        }

        public double getDiscountPrice() {
            return discountPrice;
        }

        public int getBuyer() {
            return buyer;
        }

        public int getSeller() {
            return seller;
        }

        public int getCount() {
            return count;
        }

        public String getCommentStatus() {
            return commentStatus;
        }

        public String getRemark() {
            return remark;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }
    }
}
