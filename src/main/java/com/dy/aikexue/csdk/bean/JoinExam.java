/*
 * Holds the server's reply to joining an exam: a status code, a message and, under data, the
 * exam's id and its package address, read as getData().getResUrl().getAndroid().
 */
package com.dy.aikexue.csdk.bean;

/**
 * A joined exam and where its package is: {"data":{"_id":"...","resUrl":{"android":"..."}}}.
 */
public class JoinExam {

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

    public static class DataBean {
        private String _id;
        private ResUrlBean resUrl;

        public String get_id() {
            return _id;
        }

        public ResUrlBean getResUrl() {
            return resUrl;
        }

        public static class ResUrlBean {
            /**
             * Only an android key is mapped here; any other key under resUrl has no field to land
             * in.
             */
            private String android;

            public String getAndroid() {
                return android;
            }
        }
    }
}
