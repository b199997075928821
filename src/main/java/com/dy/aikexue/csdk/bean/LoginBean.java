/*
 * Holds a login response: a code, a message, and a Data object with the session token and the user
 * record. Data checks the user's phone and WeChat binding through the chain usr, attrs, privated.
 * Its setBind methods build any missing link of that chain before writing, so a new binding can be
 * recorded on a sparse response. LoginUserBean adds getters that reach into the basic, extra and
 * privated attribute groups and return null or 0 when a group is absent.
 */
package com.dy.aikexue.csdk.bean;

import android.text.TextUtils;

import java.util.List;

public class LoginBean {

    /**
     * code : 0
     * data : {"token":"...","usr":{...}}
     * msg : ok
     */

    private int code;
    private Data data;
    private String msg;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * token : login token
         * usr : user info
         */

        private String token;
        /**
         * Single user object; setBindPhone and setBindWX create it when absent.
         */
        private LoginUserBean usr;

        /**
         * True only when usr, attrs and privated all exist and the phone is neither null nor
         * empty; a missing link anywhere gives false rather than an exception.
         */
        public boolean isBindPhone() {
            boolean isBindPhone = false;
            if (getUsr() != null
                    && getUsr().getAttrs() != null
                    && getUsr().getAttrs().getPrivated() != null
                    && !TextUtils.isEmpty(getUsr().getAttrs().getPrivated().getPhone())
                    ) {
                isBindPhone = true;
            }
            return isBindPhone;
        }

        /**
         * Unlike isBindPhone, this checks only that the weixin object exists, so a weixin entry
         * with null ids still counts as bound.
         */
        public boolean isBindWx() {
            boolean isBindPhone = false;
            if (getUsr() != null
                    && getUsr().getAttrs() != null
                    && getUsr().getAttrs().getPrivated() != null
                    && getUsr().getAttrs().getPrivated().getWeixin() != null
                    ) {
                isBindPhone = true;
            }
            return isBindPhone;
        }

        /**
         * Creates each missing level (user, attrs, privated) in order, because every later step
         * reads the one before it. Existing objects are kept, and only the phone field is
         * overwritten.
         */
        public void setBindPhone(String phone) {
            if (getUsr() == null)
                setUsr(new LoginUserBean());

            if (getUsr().getAttrs() == null)
                getUsr().setAttrs(new LoginUserBean.AttrsBean());

            if (getUsr().getAttrs().getPrivated() == null)
                getUsr().getAttrs().setPrivated(new UsrBean.PrivatedBean());

            getUsr().getAttrs().getPrivated().setPhone(phone);
        }

        /**
         * Builds the same chain as setBindPhone plus the weixin object, then writes both ids. Note
         * the parameter order: the union id comes first and the open id second.
         */
        public void setBindWX(String unId, String openId) {
            if (getUsr() == null)
                setUsr(new LoginUserBean());

            if (getUsr().getAttrs() == null)
                getUsr().setAttrs(new LoginUserBean.AttrsBean());

            if (getUsr().getAttrs().getPrivated() == null)
                getUsr().getAttrs().setPrivated(new UsrBean.PrivatedBean());

            if (getUsr().getAttrs().getPrivated().getWeixin() == null)
                getUsr().getAttrs().getPrivated().setWeixin(new UsrBean.PrivatedBean.WeixinBean());

            getUsr().getAttrs().getPrivated().getWeixin().setOpenId(openId);
            getUsr().getAttrs().getPrivated().getWeixin().setUnionId(unId);
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public LoginUserBean getUsr() {
            return usr;
        }

        public void setUsr(LoginUserBean usr) {
            this.usr = usr;
        }

        /**
         * User record from the login data; its convenience getters return null (or 0 for the
         * birthday) instead of failing when attrs or the needed group is absent.
         */
        public static class LoginUserBean {
            /**
             * account, attrs, id, last, pwd, status, time, usr
             */

            private String account;
            private AttrsBean attrs;
            private String id;
            private long last;
            private String pwd;
            private int status;
            private long time;
            private List<String> usr;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getAccount() {
                return account;
            }

            public void setAccount(String account) {
                this.account = account;
            }

            public String getPwd() {
                return pwd;
            }

            public void setPwd(String pwd) {
                this.pwd = pwd;
            }

            public AttrsBean getAttrs() {
                return attrs;
            }

            public void setAttrs(AttrsBean attrs) {
                this.attrs = attrs;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public long getLast() {
                return last;
            }

            public void setLast(long last) {
                this.last = last;
            }

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public List<String> getUsr() {
                return usr;
            }

            public void setUsr(List<String> usr) {
                this.usr = usr;
            }

            /**
             * Like getPhotoUrl, returns null when attrs or basic is missing instead of throwing.
             */
            public String getNickName() {
                return attrs == null || attrs.getBasic() == null ? null : attrs.getBasic().getNickName();
            }

            /**
             * The avatar in the basic group serves as the photo url.
             */
            public String getPhotoUrl() {
                return attrs == null || attrs.getBasic() == null ? null : attrs.getBasic().getAvatar();
            }

            /**
             * The gender's name by its place in rcp_gender_list: 0 女, 1 男, any other 保密; null without basic attrs.
             */
            public String getGender() {
                if (attrs == null || attrs.getBasic() == null) {
                    return null;
                }
                int gender = attrs.getBasic().getGender();
                return gender == 0 ? "女" : gender == 1 ? "男" : "保密";
            }

            /**
             * The birthday in ms, 0 when not set.
             */
            public long getBirthDay() {
                return attrs == null || attrs.getExtra() == null ? 0 : attrs.getExtra().getBirthday();
            }

            /**
             * Same source that Data.isBindPhone checks, but returns the raw value, which may be
             * empty even when privated exists.
             */
            public String getPhone() {
                return attrs == null || attrs.getPrivated() == null ? null : attrs.getPrivated().getPhone();
            }

            /**
             * Groups the user attributes; the three parts use UsrBean's nested classes, so Data's
             * setters create PrivatedBean instances from there.
             */
            public static class AttrsBean {
                /**
                 * basic, extra, privated
                 */

                private UsrBean.BasicBean basic;
                private UsrBean.ExtraBean extra;
                private UsrBean.PrivatedBean privated;

                public UsrBean.BasicBean getBasic() {
                    return basic;
                }

                public void setBasic(UsrBean.BasicBean basic) {
                    this.basic = basic;
                }

                public UsrBean.ExtraBean getExtra() {
                    return extra;
                }

                public void setExtra(UsrBean.ExtraBean extra) {
                    this.extra = extra;
                }

                public UsrBean.PrivatedBean getPrivated() {
                    return privated;
                }

                public void setPrivated(UsrBean.PrivatedBean privated) {
                    this.privated = privated;
                }
            }
        }
    }
}
