/*
 * Models a purchased order as a serializable bean whose product details sit in a list of nested
 * ItemsEntity records. The status checks compare the status string with the three constants. The
 * course, bank and image checks and the OrderCourse conversion read only the first item, through
 * getFirstItem, which never returns null. Prices are a float on the order and a double on each
 * item, and getPriceFormat prints them with exactly two decimals.
 */
package com.dy.rcp.bean;

import android.text.TextUtils;

import com.dy.sso.util.Dysso;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class OrderItem implements Serializable {

    public static final String PAID = "PAID";//已经支付
    public static final String NOT_PAY = "NOT_PAY";//未支付
    public static final String INVALID = "INVALID";//订单过期

    private static final long serialVersionUID = -3328589550871980527L;
    private String ono;
    private int                buyer;//买家id
    private int                seller;//卖家id
    private float              total_price;//支付的总价格
    private String             status;//状态[成功：PAID  未支付：NOT_PAY 过期：INVALID]
    private String             time;//时间
    private String             type;
    private String             buyer_name;
    private String             seller_name;
    private List<ItemsEntity>  items;//其他内容

    /**
     * Calling equals on the constant keeps this false rather than throwing when status is null;
     * isNotPay and isInvalid follow the same pattern.
     */
    public boolean isPaid(){
        return PAID.equals(status);
    }

    public boolean isNotPay(){
        return NOT_PAY.equals(status);
    }

    public boolean isInvalid(){
        return INVALID.equals(status);
    }

    /**
     * Returns items[0] when it exists and is non-null, otherwise a new empty ItemsEntity, so
     * callers can chain getters without null checks. That placeholder has a null name, type and
     * img and a zero id, so isCourse and isBank are false and getFirstImageUrl returns null. It is
     * not stored back into items.
     */
    public ItemsEntity getFirstItem(){
        ItemsEntity ie;
        if (items == null || items.isEmpty()){
            ie = new ItemsEntity();
        }else {
            ie = items.get(0);
            if (ie == null){
                ie = new ItemsEntity();
            }
        }
        return ie;
    }

    /**
     * Only the first item's type decides the answer, so an order whose items have different types
     * is classified by whichever item comes first.
     */
    public boolean isCourse(){
        return "10".equals(getFirstItem().getType());
    }

    public boolean isBank(){
        return "20".equals(getFirstItem().getType());
    }

    /**
     * DecimalFormat with the pattern 0.00 always prints two fraction digits and at least one
     * integer digit, with no grouping, half-even rounding and the default locale's symbols: 3.5f
     * gives 3.50, 0.125f gives 0.12 and 0f gives 0.00.
     */
    public static String getPriceFormat(float price){
        NumberFormat nf = new DecimalFormat("0.00");
        return nf.format(price);
    }

    public String getTotalPriceFormat(){
        return getPriceFormat(getTotal_price());
    }

    /**
     * Builds a payment request from the order and its first item, and oi must not be null. With an
     * empty item list the course name and type come out null and the id 0. The token is read from
     * Dysso when this runs rather than taken from the order.
     */
    public static OrderCourse getOrderCourse(OrderItem oi, boolean isRepay){
        ItemsEntity item = oi.getFirstItem();
        OrderCourse oc = new OrderCourse();
        oc.setTotalPrice(oi.getTotal_price());
        oc.setCourseName(item.getName());
        oc.setCourseType(item.getType());
        oc.setCourseId(item.getId());
        oc.setBuyer(oi.getBuyer());
        oc.setSeller(oi.getSeller());
        oc.setToken(Dysso.getToken());
        // The existing order number is copied only for a repayment; for a first payment
        // setOrderNumber is never called on the result.
        if (isRepay) {
            oc.setOrderNumber(oi.getOno());
        }
        return oc;
    }

    /**
     * Returns the part of the first item's img before the first comma, or the whole string when
     * there is no comma: a.png,b.png gives a.png, and a value starting with a comma gives an empty
     * string. A null or empty img gives null.
     */
    public String getFirstImageUrl() {
        String pimg = getFirstItem().getImg();
        String img = null;
        if (TextUtils.isEmpty(pimg)){
            return null;
        }else {
            if (pimg.contains(",")) {
                int index = pimg.indexOf(",");
                try {
                    img = pimg.substring(0, index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                img = pimg;
            }
        }
        return img;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public void setBuyer_name(String buyer_name) {
        this.buyer_name = buyer_name;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public void setOno(String ono) {
        this.ono = ono;
    }

    public void setBuyer(int buyer) {
        this.buyer = buyer;
    }

    public void setSeller(int seller) {
        this.seller = seller;
    }

    public void setTotal_price(float total_price) {
        this.total_price = total_price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setItems(List<ItemsEntity> items) {
        this.items = items;
    }

    public String getOno() {
        return ono;
    }

    public int getBuyer() {
        return buyer;
    }

    public int getSeller() {
        return seller;
    }

    public float getTotal_price() {
        return total_price;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }


    /**
     * One order line. Within this class only getFirstItem reads these entities, so the fields of
     * any later items are never used by OrderItem's own methods.
     */
    public static class ItemsEntity implements Serializable {
        private String name;//名称
        private int id;//支持银行ID、课程ID、等等
        private String type;//具体内容类型[银行、课程等]：10->课程20->银行
        private String img;//缩略图 链接
        private int count;//商品数量
        private double price;//商品总价
        private int bankid;

        public void setName(String name) {
            this.name = name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setBankid(int bankid) {
            this.bankid = bankid;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getImg() {
            return img;
        }

        public int getCount() {
            return count;
        }

        public double getPrice() {
            return price;
        }

        public int getBankid() {
            return bankid;
        }
    }

}
