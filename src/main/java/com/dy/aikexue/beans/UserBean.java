/*
 * Login user profile: a response is parsed into the nested data tree, then assign copies values
 * into flat private fields that the getters read, so getters show server values only after assign
 * runs. Setters for password, phone and nickname write both the flat field and the tree to keep
 * them in step. LocalInfo holds the anonymous flag and login time, kept only on this object.
 */
package com.dy.aikexue.beans;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class UserBean {

    public int code;
    /**
     * Raw response tree; null until set by parsing or by setNickName, which builds any missing
     * levels.
     */
    public data data;
    private String id = "";
    private String account;
    private String pwd = "";
    private String avatar = "";
    private String avatarLocal = "";
    private int gender = 0;
    private String nickName = "";
    private int age = 0;
    private String birthday = "";
    private String bindPhoneNumber = "";
    private String token = "";
    private int usrState = 0;
    private LocalInfo localInfo;

    /**
     * Null or empty passwords are ignored, keeping the old value; otherwise the tree copy is
     * updated too when usr exists.
     */
    public void setPwd(String pwd) {
        if (!android.text.TextUtils.isEmpty(pwd)) {
            this.pwd = pwd;
            if (data != null && data.usr != null) {
                data.usr.pwd = pwd;
            }
        }
    }

    /**
     * Copies from outer to inner levels and stops at the first missing one, keeping what was
     * already copied: a null attrs still updates token, id, account and pwd but leaves avatar and
     * the rest unchanged. A missing extra only skips age and birthday.
     */
    public void assign() {
        if (data == null) {
            Log.d("UserBean", "data is null");
            return;
        } else {
            token = data.token;
        }
        if (data.usr == null) {
            Log.d("UserBean", "data.usr is null");
            return;
        } else {
            id = data.usr.id;
            account = data.usr.account;
            pwd = data.usr.pwd;
        }
        if (data.usr.attrs == null) {
            Log.d("UserBean", "data.usr.attrs is null");
            return;
        }
        if (data.usr.attrs.basic == null) {
            Log.d("UserBean", "data.usr.attrs.basic is null");
            return;
        } else {
            avatar = data.usr.attrs.basic.avatar;
            gender = data.usr.attrs.basic.gender;
            nickName = data.usr.attrs.basic.nickName;
            // Copied only if a privated block exists; otherwise the previous number stays.
            if (data.usr.attrs.privated != null)
                bindPhoneNumber = data.usr.attrs.privated.phone;
        }
        if (data.usr.attrs.extra != null) {
            age = data.usr.attrs.extra.age;
            birthday = data.usr.attrs.extra.birthday;
        } else {
            Log.d("UserBean", "data.usr.attrs.extra is null");
        }
    }

    /**
     * Logs the flat fields, so values reflect the last assign or setter call rather than the tree.
     */
    public void Show() {
        Log.i("UserBean", "show user data:");
        Log.i("usr.id", "" + id);
        Log.i("basic.avatar   ", "" + avatar);
        Log.i("basic.gender  ", "" + gender);
        Log.i("basic.nickName  ", "" + nickName);
        Log.i("extra.birthday  ", "" + birthday);
        Log.i("extra.age  ", "" + age);
        // only tell whether a token is present, never its value
        Log.i("extra.token  ", TextUtils.isEmpty(token) ? "" : "***");
    }

    public int getCode() {
        return code;
    }

    /**
     * These getters turn null text into an empty string; getBirthday and getPhoneNumber do not and
     * can return null after assign.
     */
    public String getAccount() {
        return account == null ? "" : account;
    }

    public String getPwd() {
        return pwd == null ? "" : pwd;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getToken() {
        return token == null ? "" : token;
    }


    public void setUsrState(int usrState) {
        this.usrState = usrState;
    }

    public int getUsrState() {
        return usrState;
    }

    /**
     * Creates only the privated block; data, data.usr and data.usr.attrs must already exist.
     */
    public void setPhoneNumber(String bindPhoneNumber) {
        if (data.usr.attrs.privated == null) {
            data.usr.attrs.privated = new privated();
        }
        data.usr.attrs.privated.phone = bindPhoneNumber;
        this.bindPhoneNumber = bindPhoneNumber;
    }

    public String getPhoneNumber() {
        return bindPhoneNumber;
    }

    /**
     * Builds each missing level of the tree first, so it works on a fresh object before any
     * response.
     */
    public void setNickName(String nickName) {
        if (data == null) {
            data = new data();
        }
        if (data.usr == null) {
            data.usr = new usr();

        }
        if (data.usr.attrs == null) {
            data.usr.attrs = new attrs();
        }
        if (data.usr.attrs.basic == null) {
            data.usr.attrs.basic = new basic();
        }
        data.usr.attrs.basic.nickName = nickName;
        this.nickName = nickName;
    }

    /**
     * Local-only state; assign never touches localInfo, which is created lazily here and in
     * setLoginTime.
     */
    public void setIsAnonymous(boolean isAnonymous) {
        if (localInfo == null) {
            localInfo = new LocalInfo();
        }
        localInfo.isAnonymous = isAnonymous;
    }

    /**
     * Reports false when localInfo was never created, as getLoginTime reports 0.
     */
    public boolean getIsAnonymous() {
        return localInfo == null ? false : localInfo.isAnonymous;
    }
    public void setLoginTime(long loginTime){
        if (localInfo == null) {
            localInfo = new LocalInfo();
        }
        localInfo.loginTime = loginTime;
    }
    public long getLoginTime(){
        return localInfo == null ? 0 : localInfo.loginTime;
    }

    /**
     * Nested types mirror the response layout data, usr, attrs, then basic, extra and privated,
     * the path assign walks.
     */
    public static class data {
        public String token;
        public usr usr;
    }

    public static class usr {
        public String id;
        public long time;
        public long last;
        public String account;
        public String status;
        public String pwd;
        public String avatar;
        public attrs attrs;
        public List<String> usr;
    }

    public static class attrs {
        public basic basic;
        public extra extra;
        public privated privated;
    }

    public static class basic {
        public String avatar;
        public String nickName;
        public int gender;
        public String desc;
        public String email;
        public String phone;
    }

    public static class extra {
        public String birthday;
        public int age;
        public String country;
        public String province;
        public String city;
        public String job;
        public String[] hobby;
        public String[] specialty;
    }


    public static class privated {
        public String phone;
    }


    /**
     * Not part of the server tree; filled only through setIsAnonymous and setLoginTime.
     */
    public static class LocalInfo {
        public boolean isAnonymous;
        public long loginTime;
    }

}
