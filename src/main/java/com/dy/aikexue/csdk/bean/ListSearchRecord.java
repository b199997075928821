/*
 * Models the hot-search reply: data.list holds entries that each wrap one key string, read as
 * getData().getList() and then getKey() per entry.
 */
package com.dy.aikexue.csdk.bean;

import java.util.List;

/**
 * Hot search keys: {"data":{"list":[{"key":"..."}]}}.
 */
public class ListSearchRecord {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The only setter, so a caller can swap in or clear the whole data block.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String key;

            public String getKey() {
                return key;
            }
        }
    }
}
