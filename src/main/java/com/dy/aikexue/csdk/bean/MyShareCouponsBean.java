/*
 * Models who received the user's shared coupons: each list entry pairs a phone with a status
 * string, and total and used are counts given next to the list.
 */
package com.dy.aikexue.csdk.bean;

import java.util.List;

/**
 * Who received the user's shared coupons: {"data":{"list":[{"phone":"..","status":"USED"}],"total":n,"used":n}}.
 */
public class MyShareCouponsBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;
        private int total;
        /**
         * Taken from the reply as is, not derived from the list here, so it can differ from
         * counting USED entries in list.
         */
        private int used;

        public List<ListBean> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        public int getUsed() {
            return used;
        }

        public static class ListBean {
            private String phone;
            /**
             * A string such as USED, compared as text because no constants exist for it.
             */
            private String status;

            public String getPhone() {
                return phone;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
