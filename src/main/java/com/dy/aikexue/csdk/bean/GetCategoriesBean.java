/*
 * Holds the category reply: code plus data.list. Each ListBean is one category name with its own
 * tag strings.
 */
package com.dy.aikexue.csdk.bean;

import java.util.List;

/**
 * Exam categories: {"data":{"list":[{"name":"...","tags":["..."]}]}}.
 */
public class GetCategoriesBean {

    private int code;
    /**
     * There is no msg field, so a message in the reply is not kept.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String name;
            /**
             * Only the tag strings are kept; there are no tag ids.
             */
            private List<String> tags;

            public String getName() {
                return name;
            }

            public List<String> getTags() {
                return tags;
            }
        }
    }
}
