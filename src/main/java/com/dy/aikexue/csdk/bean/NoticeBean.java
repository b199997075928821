/*
 * Models the user's notices: data holds the notice list and a count. Each NoticeListBean carries
 * its type, read status, display text and image, a key, a redirect address and, for a coupon
 * notice, the coupon itself. Notices and their coupons are Serializable, so a single notice can be
 * put in a Bundle or Intent. The outer reply and DataBean are not Serializable.
 */
package com.dy.aikexue.csdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's notices: {"data":{"noticeList":[..],"count":n}}.
 */
public class NoticeBean {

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

    /**
     * Replaces the whole data block; nothing is copied.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<NoticeListBean> noticeList;
        /**
         * Comes from the reply and is not computed from noticeList, so the two can differ.
         */
        private int count;

        public List<NoticeListBean> getNoticeList() {
            return noticeList;
        }

        /**
         * Swaps the list reference; a caller that wants more notices builds a combined list and
         * sets it back.
         */
        public void setNoticeList(List<NoticeListBean> noticeList) {
            this.noticeList = noticeList;
        }

        public int getCount() {
            return count;
        }

        /**
         * One notice: typeID 10 system, 11 coupon, 12/13 exam; status 1 unread.
         */
        public static class NoticeListBean implements Serializable {
            private String _id;
            private int typeID;
            /**
             * 1 means unread. setStatus changes the value only on this object; nothing here tells
             * the server.
             */
            private int status;
            private String contentTitle;
            private String contentIntro;
            private String contentImage;
            private String contentKey;
            private String redirectURL;
            private long createTime;
            /**
             * Holds the coupon of a coupon notice. The field starts null, so check it before
             * reading a price or times.
             */
            private CouponBean coupon;

            public String get_id() {
                return _id;
            }

            public int getTypeID() {
                return typeID;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getContentTitle() {
                return contentTitle;
            }

            public String getContentIntro() {
                return contentIntro;
            }

            public String getContentImage() {
                return contentImage;
            }

            public String getContentKey() {
                return contentKey;
            }

            public String getRedirectURL() {
                return redirectURL;
            }

            public long getCreateTime() {
                return createTime;
            }

            public CouponBean getCoupon() {
                return coupon;
            }

            /**
             * Serializable too, because the notice that holds it is; a non-serializable field here
             * would make serializing the notice fail.
             */
            public static class CouponBean implements Serializable {
                private String _id;
                private float price;
                private long startTime;
                /**
                 * Together with startTime it bounds when the coupon applies; both are longs in the
                 * same unit as createTime.
                 */
                private long endTime;
                private long createTime;

                public String get_id() {
                    return _id;
                }

                public float getPrice() {
                    return price;
                }

                public long getStartTime() {
                    return startTime;
                }

                public long getEndTime() {
                    return endTime;
                }

                public long getCreateTime() {
                    return createTime;
                }
            }
        }
    }
}
