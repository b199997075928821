/*
 * Serializable order bean that keeps a single product's name, type, id, image and bank id directly
 * on the order, with no item list. Its status, course, bank and image checks mirror OrderItem but
 * read the flat ptype and pimg fields. getOrderCourse copies price, product and party fields into
 * an OrderCourse for payment. tid, return_url, expand, username and bank_id are only stored and
 * returned here.
 */
package com.dy.rcp.bean;

import android.text.TextUtils;

import com.dy.sso.util.Dysso;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class OrderItem2 implements Serializable {

    public static final String PAID = "PAID";//已经支付
    public static final String NOT_PAY = "NOT_PAY";//未支付
    public static final String INVALID = "INVALID";//订单过期

    private static final long serialVersionUID = -3328589550871980527L;

    private int tid;
    private String ono;
    private int                buyer;//买家id
    private int                seller;//卖家id
    private float              total_price;//支付的总价格
    private String             status;//状态[成功：PAID  未支付：NOT_PAY 过期：INVALID]
    private String             time;//时间
    private String             return_url;//回调地址
    private String             expand;//扩展参数，结构为json串

    private String              pname;//产品名称
    private String              ptype;//产品类型【10->课程，20->银行】
    private int                 pid;//主键
    private String              username;//买家用户名
    private int                 bank_id;//支持银行编号
    private String              pimg;//产品图片

    /**
     * equals is called on the constant, so a null status makes all three status checks false
     * instead of throwing.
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
     * A null or unexpected ptype makes both isCourse and isBank false.
     */
    public boolean isCourse(){
        return "10".equals(ptype);
    }

    public boolean isBank(){
        return "20".equals(ptype);
    }

    /**
     * Same two-decimal formatting as OrderItem: 12f gives 12.00, rounding is half-even and the
     * separators follow the default locale.
     */
    public static String getPriceFormat(float price){
        NumberFormat nf = new DecimalFormat("0.00");
        return nf.format(price);
    }

    public String getTotalPriceFormat(){
        return getPriceFormat(getTotal_price());
    }

    /**
     * oi must be non-null. The name, type and id come from pname, ptype and pid, and the token is
     * fetched from Dysso when the method runs. The order number is set only when isRepay is true,
     * so for a first payment setOrderNumber is never called on the result.
     */
    public static OrderCourse getOrderCourse(OrderItem2 oi, boolean isRepay){
        OrderCourse oc = new OrderCourse();
        oc.setTotalPrice(oi.getTotal_price());
        oc.setCourseName(oi.getPname());
        oc.setCourseType(oi.getPtype());
        oc.setCourseId(oi.getPid());
        oc.setBuyer(oi.getBuyer());
        oc.setSeller(oi.getSeller());
        oc.setToken(Dysso.getToken());
        if (isRepay) {
            oc.setOrderNumber(oi.getOno());
        }
        return oc;
    }

    /**
     * Returns the text before the first comma of pimg, or all of pimg when it has no comma. A null
     * or empty pimg returns null, and a value starting with a comma returns an empty string.
     */
    public String getFirstImageUrl() {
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

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setOno(String ono) {
        this.ono = ono;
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

    public void setReturn_url(String return_url) {
        this.return_url = return_url;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public int getTid() {
        return tid;
    }

    public String getOno() {
        return ono;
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

    public String getReturn_url() {
        return return_url;
    }

    public String getExpand() {
        return expand;
    }
    public int getBuyer() {
        return buyer;
    }

    public void setBuyer(int buyer) {
        this.buyer = buyer;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getBank_id() {
        return bank_id;
    }

    public void setBank_id(int bank_id) {
        this.bank_id = bank_id;
    }

    public String getPimg() {
        return pimg;
    }

    public void setPimg(String pimg) {
        this.pimg = pimg;
    }

}
