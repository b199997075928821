/*
 * Holds the home reply, nested as code, msg and data. DataBean groups the carousel entries, the
 * posters, the CMS block with its essays, a map of exams keyed by string and a list of extra exam
 * keys. It also holds the user, typed with LoginBean's nested user class.
 */
package com.dy.aikexue.csdk.bean;

import java.util.List;
import java.util.Map;

/**
 * Home page: carousel (homeForces), posters (homePages), CMS essays, and the extra exams looked up in exams.
 */
public class GetHomeBean {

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
        private List<HomeForcesBean> homeForces;
        private List<HomePagesBean> homePages;
        private CmsBean cms;
        /**
         * Map.get returns null for any key that is absent, so an extraExams key with no exam here
         * must be skipped by the caller.
         */
        private Map<String, ExamBean> exams;
        private List<String> extraExams;
        /**
         * Reuses LoginBean's user type, so the user here has the same shape as the one from a
         * login reply.
         */
        private LoginBean.Data.LoginUserBean user;

        public List<HomeForcesBean> getHomeForces() {
            return homeForces;
        }

        public List<HomePagesBean> getHomePages() {
            return homePages;
        }

        public CmsBean getCms() {
            return cms;
        }

        public Map<String, ExamBean> getExams() {
            return exams;
        }

        public List<String> getExtraExams() {
            return extraExams;
        }

        public LoginBean.Data.LoginUserBean getUser() {
            return user;
        }

        /**
         * A carousel entry: an exam or package id (type exam|package), else a web address.
         */
        public static class HomeForcesBean {
            private String eid;
            /**
             * Decides how eid is read.
             */
            private String type;
            private String image;

            public String getEid() {
                return eid;
            }

            public String getType() {
                return type;
            }

            public String getImage() {
                return image;
            }
        }

        /**
         * A poster: its picture is flag, a tap lists the exams of that home page.
         */
        public static class HomePagesBean {
            private String _id;
            private String name;
            private String flag;

            public String get_id() {
                return _id;
            }

            public String getName() {
                return name;
            }

            public String getFlag() {
                return flag;
            }
        }

        public static class CmsBean {
            /**
             * Kept as a plain string, separate from the essay list.
             */
            private String home;
            private List<Essays> essays;

            public String getHome() {
                return home;
            }

            public List<Essays> getEssays() {
                return essays;
            }

            public static class Essays {
                private String title;
                private String image;
                private String url;
                /**
                 * Each essay has its own tags, kept as plain strings.
                 */
                private List<String> tags;

                public String getTitle() {
                    return title;
                }

                public String getImage() {
                    return image;
                }

                public String getUrl() {
                    return url;
                }

                public List<String> getTags() {
                    return tags;
                }
            }
        }
    }
}
