/*
 * Models the reply listing the user's coin records: data.records holds one RecordsBean per entry
 * with its title, time, flow type and amount, all read through getters.
 */
package com.dy.aikexue.csdk.bean;

import java.util.List;

/**
 * The user's coin records, newest first: {"data":{"records":[{title, createTime, flowType (10 = income), coin}]}}.
 */
public class ListCoinRecord {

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
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {
            private String title;
            private long createTime;
            /**
             * Compare with 10 to tell income; no constant names it or any other value.
             */
            private int flowType;
            /**
             * A float, so amounts with a fraction keep it.
             */
            private float coin;

            public String getTitle() {
                return title;
            }

            public long getCreateTime() {
                return createTime;
            }

            public int getFlowType() {
                return flowType;
            }

            public float getCoin() {
                return coin;
            }
        }
    }
}
