/*
 * Models the reply that lists all suggestions. Each ListBean is one suggestion with its author's
 * uid, its text and time, the uids that gave it a thumbs-up and a reply, while users maps uids to
 * user records. A list entry's author is found by looking up its uid in that map. The thumbs-up
 * lists are the only parts with setters, on a suggestion and on its reply.
 */
package com.dy.aikexue.csdk.bean;

import java.util.List;
import java.util.Map;

/**
 * The suggestions list: {"data":{"list":[{id, uid, context, createTime, thumpUp:[uid], reply:{context, createTime,
 * thumpUp}}], "users":{uid: user}}}.
 */
public class ListAllSuggestions {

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
        /**
         * Keyed by uid as a string, the same string a ListBean's uid holds, so
         * users.get(item.getUid()) gives the author; a uid absent from the map gives null.
         */
        private Map<String, LoginBean.Data.LoginUserBean> users;

        public List<ListBean> getList() {
            return list;
        }

        public Map<String, LoginBean.Data.LoginUserBean> getUsers() {
            return users;
        }

        public static class ListBean {
            private String id;
            private String uid;
            private String context;
            private long createTime;
            private List<String> thumpUp;
            private ReplyBean reply;

            public String getId() {
                return id;
            }

            public String getUid() {
                return uid;
            }

            public String getContext() {
                return context;
            }

            public long getCreateTime() {
                return createTime;
            }

            public List<String> getThumpUp() {
                return thumpUp;
            }

            /**
             * Replaces the whole list reference; the list is not copied, so later changes to the
             * passed list show here too.
             */
            public void setThumpUp(List<String> thumpUp) {
                this.thumpUp = thumpUp;
            }

            public ReplyBean getReply() {
                return reply;
            }

            public static class ReplyBean {
                private String context;
                private long createTime;
                private List<String> thumpUp;

                public String getContext() {
                    return context;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public List<String> getThumpUp() {
                    return thumpUp;
                }

                /**
                 * Same as ListBean.setThumpUp, but for the reply's own thumbs-up list.
                 */
                public void setThumpUp(List<String> thumpUp) {
                    this.thumpUp = thumpUp;
                }
            }
        }
    }
}
