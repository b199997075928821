/*
 * Nested holders for a coupon reply. The outer class carries code, msg and data. DataBean carries
 * the coupon just claimed, the list and a count. CouponsBean describes one coupon and can tell
 * whether it has expired. Only CouponsBean is Serializable, so a single coupon can be written out
 * whole, for example into an Intent extra, while its enclosing classes cannot.
 */
package com.dy.aikexue.csdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Coupons: {"data":{"coupon":{..},"coupons":[..],"count":n}} (coupon is the one just claimed).
 */
public class CouponBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private CouponsBean coupon;
        private List<CouponsBean> coupons;
        /**
         * Read as sent; it is not taken from coupons.size().
         */
        private int count;

        public CouponsBean getCoupon() {
            return coupon;
        }

        public List<CouponsBean> getCoupons() {
            return coupons;
        }

        public void setCoupons(List<CouponsBean> coupons) {
            this.coupons = coupons;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        /**
         * One coupon; times in ms, price in yuan; status "USED" once spent; nid is the notice it came from.
         */
        public static class CouponsBean implements Serializable {
            /**
             * The coupon's own id, separate from nid.
             */
            private String _id;
            private String nid;
            /**
             * A float, so prices with fractions of a yuan fit.
             */
            private float price;
            private long startTime;
            private long endTime;
            private long createTime;
            private String status;
            private String assignFor;
            /**
             * A public flag that callers set directly to mark a chosen coupon. As a non-transient
             * field, it is serialized along with the rest of the coupon.
             */
            public boolean isSelected;

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getNid() {
                return nid;
            }

            public void setNid(String nid) {
                this.nid = nid;
            }

            public float getPrice() {
                return price;
            }

            public void setPrice(float price) {
                this.price = price;
            }

            public long getStartTime() {
                return startTime;
            }

            public void setStartTime(long startTime) {
                this.startTime = startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public String getStatus() {
                return status;
            }

            public String getAssignFor() {
                return assignFor;
            }

            /**
             * Past its end time.
             */
            public boolean isOverdue() {
                // Compares the end time with the device clock, in milliseconds. With endTime 1000
                // and a clock at 2000 it returns true; an endTime equal to the clock does not
                // count yet. An endTime left at 0 always counts as overdue.
                return endTime < System.currentTimeMillis();
            }
        }
    }
}
