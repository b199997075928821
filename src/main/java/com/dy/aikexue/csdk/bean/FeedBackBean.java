/*
 * A write-only body for a feedback post. Setters fill the contact channels and the text, and there
 * are no getters, so only a serializer reads the values.
 */
package com.dy.aikexue.csdk.bean;

/**
 * The feedback body: {"contact":{"qq":..,"phone":..,"weixin":..},"context":"..."}.
 */
public class FeedBackBean {

    private ContactBean contact;
    /**
     * The feedback text itself, named to match its JSON key.
     */
    private String context;

    public void setContact(ContactBean contact) {
        this.contact = contact;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public static class ContactBean {
        private String qq;
        private String phone;
        private String weixin;

        public void setQq(String qq) {
            this.qq = qq;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setWeixin(String weixin) {
            this.weixin = weixin;
        }
    }
}
