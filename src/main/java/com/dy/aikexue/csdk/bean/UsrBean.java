/*
 * Groups the three parts of a user's attrs as nested beans with getters and setters, so code can
 * read one part, change a field and write it back. UsrBean itself has no fields and only serves as
 * a namespace for these beans.
 */
package com.dy.aikexue.csdk.bean;

/**
 * The parts of a user's attrs: basic {nickName, avatar, gender}, extra {birthday}, privated {phone, weixin}.
 */
public class UsrBean {

    public static class BasicBean {
        private String nickName;
        private String avatar;
        /**
         * An int code; no constants here name what each value means.
         */
        private int gender;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }
    }

    public static class ExtraBean {
        /**
         * A long, wide enough for a millisecond timestamp.
         */
        private long birthday;

        public long getBirthday() {
            return birthday;
        }

        public void setBirthday(long birthday) {
            this.birthday = birthday;
        }
    }

    public static class PrivatedBean {
        private String phone;
        /**
         * Nested object for the linked WeChat account; the field starts null until it is set or
         * parsed.
         */
        private WeixinBean weixin;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public WeixinBean getWeixin() {
            return weixin;
        }

        public void setWeixin(WeixinBean weixin) {
            this.weixin = weixin;
        }

        /**
         * Has only setters, so code fills in the WeChat ids to write them into attrs but cannot
         * read them back through this bean.
         */
        public static class WeixinBean {
            private String openId;
            private String unionId;

            public void setOpenId(String openId) {
                this.openId = openId;
            }

            public void setUnionId(String unionId) {
                this.unionId = unionId;
            }
        }
    }
}
