/*
 * Keeps the current user session in one shared instance: the UserBean parsed from SSO JSON
 * replies, an anonymous flag and a token-overdue flag. login restores the bean from the
 * SharedPreferences file "userData" and checks its token with checkToken; when nothing is stored,
 * it creates an automatic account through autoLogin. reLogin replays the stored account and
 * password. Each successful login, and updateUserbean, writes the raw reply JSON, the password and
 * the anonymous flag through saveUserBean, and getLocalUserData rebuilds the bean from those keys
 * later. Results arrive asynchronously through the OnLoginResult and OnCheckToken callbacks.
 */
package com.dy.aikexue.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.beans.UserBean;
import com.dy.aikexue.fragment.PayFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class UserModel {
    private final static String TAG = "UserModel";

    /**
     * Current user; null until it is restored from preferences or set by a successful login.
     */
    private UserBean userBean;
    /**
     * Raw JSON of the last successful login reply; saveUserBean stores it under "userData", and
     * getLocalUserData parses it again on restore.
     */
    private String responseData = "";

    /**
     * Starts as true. It changes only through setUserBeanFromLocal (the stored flag),
     * updateUserbean and setAnonymous, not through the login callbacks.
     */
    private boolean isAnonymous = true;    //is not login
    public static int TOKEN_IS_OVERDUE = 1233;
    /**
     * Set by markTokenIsOverdue and by checkToken on a nonzero code; cleared by each successful
     * login and by updateUserbean.
     */
    private boolean isTokenOverdue = false;

    //single
    private static UserModel instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static UserModel getInstance() {
        if (instance == null) {
            synchronized (UserModel.class) {
                instance = new UserModel();
            }
        }
        return instance;
    }

    /**
     * 检测userBean是否存在
     * 用程序剩余保持个userBean的引用
     */
    public boolean checkUserBeanIsExisted(Context context) {
        // A bean in memory is enough; otherwise a restore from preferences is tried, which also
        // overwrites isAnonymous as a side effect.
        boolean result = false;
        if (userBean != null) {
            result = true;
        } else {
            result = setUserBeanFromLocal(context);
        }
        return result;
    }

    /**
     * 如果本地有 userbean 继续登录
     * 如果本地没有userBean
     * 匿名登录
     */
    public void login(Context context, OnLoginResult loginResult, OnCheckToken checkTokenResult) {
        // A null context gives an immediate error, since preferences can't be read without it.
        if (context == null) {
            if (loginResult != null) {
                loginResult.onError();
            }
        } else {
            // On this path loginResult is never called; the outcome goes only to checkTokenResult,
            // and a null checkTokenResult means no callback at all.
            if (setUserBeanFromLocal(context)) {
                //has userbean
                checkToken(checkTokenResult);
            } else {
                //anonymous
                Log.d(TAG, "login: doautoLogin");
                autoLogin(context, loginResult);
            }
        }
    }

    public void reLogin(Context context, OnLoginResult loginResult) {
        // Does nothing when either argument is null, so no callback fires.
        if (context != null && loginResult != null)
            loginWithPassword(context, loginResult);
    }

    /**
     * 标记token过期
     *
     * @return 是否是匿名用户
     */
    public boolean markTokenIsOverdue() {
        // Returns the anonymous flag, so a caller can branch on the kind of user in the same call
        // that marks the token overdue.
        isTokenOverdue = true;
        return isAnonymous;
    }

    //检查token是否有效
    public void checkToken(final OnCheckToken checkResult) {
        if (checkResult != null) {
            // getToken returns "" when no bean is loaded, so the request is still sent, with an
            // empty token.
            String path = BaseApp.getMetaData("ssoUrl") + "/sso/api/auth?token=" + getToken();
            H.doGet(path, new HCallback.HCacheCallback() {
                @Override
                public void onSuccess(CBase arg0, HResp arg1, String arg2) throws Exception {
                    Log.d(TAG, "checkToken onSuccess: " + arg2);
                    JSONObject jo = new JSONObject(arg2);
                    // A reply without "code" reports onError and leaves isTokenOverdue unchanged;
                    // code 0 means the token is valid.
                    if (!jo.isNull("code")) {
                        int code = jo.getInt("code");
                        if (code == 0) {
                            checkResult.onSuccess();
                        } else {
                            // Any nonzero code marks the token overdue. The callback is then
                            // chosen by isAnonymous, e.g. code 1 with an anonymous user leads to
                            // onOverdueAndAnonymous.
                            isTokenOverdue = true;
                            if (isAnonymous) {
                                Log.d(TAG, "checkToken onSuccess: isAnonymous");
                                checkResult.onOverdueAndAnonymous();
                            } else {
                                Log.d(TAG, "checkToken onSuccess: not Anonymous");
                                checkResult.onOverdueNotAnonymous();
                            }
                        }
                    } else {
                        checkResult.onError();
                        return;
                    }
                }

                @Override
                public void onError(CBase arg0, String arg1, Throwable arg2) throws Exception {
                    checkResult.onError();
                }
            });
        }
    }

    private void loginWithPassword(final Context context, final OnLoginResult loginResult) {
        if (context != null && loginResult != null) {
            // The bean is read from preferences rather than from memory, because the password is
            // kept only under the "pwd" key, and getLocalUserData merges that key into the bean.
            final UserBean temp = getLocalUserData(context);
            if (temp == null) {
                loginResult.onError();
            } else if (!TextUtils.isEmpty(temp.getPwd()) && !TextUtils.isEmpty(temp.getAccount())) {
                Log.d(TAG, "loginWithPassword ");
                // The stored password and account are joined into the query string of the login
                // request.
                H.doGet(BaseApp.getMetaData("ssoUrl") + "/sso/api/login?pwd=" + temp.getPwd() + "&usr=" + temp.getAccount() + "&source=ANDROID", new HCallback.HCacheCallback() {
                    @Override
                    public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
                        Log.i(TAG, "relogin data ----" + data);
                        final UserBean user = getNewUserBeanFromJson(data);
                        Log.i(TAG, "userBean code = " + (user == null ? "null" : String.valueOf(user.getCode())));
                        // A reply that fails to parse or carries a nonzero code leaves every field
                        // unchanged.
                        if (user == null || user.getCode() != 0) {
                            loginResult.onError();
                            return;
                        }
                        Log.d(TAG, "loginWithPassword onSuccess: " + data);
                        // Both fields must be set before saveUserBean, which reads them. The
                        // in-memory isAnonymous is left as it was.
                        userBean = user;
                        responseData = data;
                        isTokenOverdue = false;

                        // isRegister is false, so the "pwd" key is not rewritten and the password
                        // saved earlier stays in place.
                        saveUserBean(context, true, false);
                        loginResult.onSuccess();
                    }

                    @Override
                    public void onError(CBase cBase, String cache, Throwable err) throws Exception {
                        Log.e(TAG, "error " + err.toString());
                        loginResult.onError();
                    }
                });
            } else {
                Log.d(TAG, "loginWithPassword pwd is empty " + TextUtils.isEmpty(temp.getPwd()));
                Log.d(TAG, "loginWithPassword account is empty " + temp.getAccount());
                loginResult.onError();
            }
        }
    }

    /**
     * 自动以安全方式登录sso（匿名登录）
     * 注册和登录相同
     */
    private void autoLogin(final Context context, final OnLoginResult loginResult) {
        if (context != null && loginResult != null) {
            // The reply has the same JSON shape as a password login and is parsed the same way.
            H.doGet(BaseApp.getMetaData("ssoUrl") + "/sso/api/createAuto?login=1&source=ANDROID", new HCallback.HCacheCallback() {
                @Override
                public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
                    Log.i(TAG, "register data ----" + data);
                    // This local variable shadows the field, which is why the assignments below
                    // use UserModel.this.
                    UserBean userBean = getNewUserBeanFromJson(data);

                    if (userBean == null) {
                        loginResult.onError();
                        return;
                    }
                    Log.i(TAG, "userBean code = " + userBean.getCode());

                    if (userBean.getCode() != 0) {
                        Log.e(TAG, "login re code are not 0,code=" + userBean.getCode());
                        loginResult.onError();
                        return;
                    }
                    Log.d(TAG, "autoLogin onSuccess: " + data);
                    UserModel.this.userBean = userBean;
                    UserModel.this.responseData = data;
                    isTokenOverdue = false;

                    // isRegister is true, so the generated password is saved under "pwd" for later
                    // use by loginWithPassword.
                    saveUserBean(context, true, true);
                    loginResult.onSuccess();
                    // Notification registration runs after onSuccess, and only when the new bean
                    // carries a non-empty token.
                    if (!TextUtils.isEmpty(getToken()))
                        NotificationModel.getIntance().RegNoticeRelation(context, getToken());
                    else {
                        BaseApp.mlog(TAG, "token is null");
                    }
                }

                @Override
                public void onError(CBase cBase, String cache, Throwable err) throws Exception {
                    loginResult.onError();
                    Log.e(TAG, "error " + err.toString());
                }
            });
        }
    }

    /**
     * Unlike the getters below, the id itself is returned without a null check.
     */
    public String getID() {
        if (userBean == null)
            return "";
        else
            return userBean.getId();
    }

    public String getToken() {
        if (userBean == null || userBean.getToken() == null)
            return "";
        return userBean.getToken();
    }

    public String getPhone() {
        if (userBean == null || userBean.getPhoneNumber() == null)
            return "";
        return userBean.getPhoneNumber();
    }

    public String getHead() {
        if (userBean == null || userBean.getAvatar() == null)
            return "";
        return userBean.getAvatar();
    }

    public String getNickname() {
        if (userBean == null || userBean.getNickName() == null)
            return "";
        return userBean.getNickName();
    }

    public String getSex() {
        if (userBean == null)
            return "";
        // Gender 0 maps to "女", 1 to "男", and any other value, e.g. 2, to "保密".
        if (userBean.getGender() == 0)
            return "女";
        else if (userBean.getGender() == 1)
            return "男";
        else
            return "保密";
    }

    public boolean getAnonymous() {
        return isAnonymous;
    }

    public boolean IsTokenOverdue() {
        return isTokenOverdue;
    }

    /*
    @phone :phoneNumber
    * */
    public void setPhone(String phone) {
        // Changes only the bean in memory; null or empty becomes "". setLocalUserDataPhone is the
        // persisted counterpart.
        if (userBean != null) {
            if (TextUtils.isEmpty(phone))
                userBean.setPhoneNumber("");
            else
                userBean.setPhoneNumber(phone);
        }
    }

    public void setAnonymous(boolean anonymous) {
        // Memory only; setLocalUserDataIsAnonymous persists the flag.
        isAnonymous = anonymous;
    }

    private boolean setUserBeanFromLocal(Context context) {
        // On failure the current bean and isAnonymous stay as they were; on success both are
        // replaced.
        final UserBean userBean = getLocalUserData(context);
        boolean result = false;
        if (userBean == null) {
            //login error
            result = false;
        } else {
            //login success
            UserModel.this.userBean = userBean;
            isAnonymous = userBean.getIsAnonymous();
            Log.d(TAG, "setUserBeanFromLocal: " + UserModel.this.userBean.getAccount());
            result = true;
        }
        return result;
    }

    public void updateUserbean(Context context, UserBean newUserBean, String responseData, boolean isAnonymous) {
        if (context != null && newUserBean != null) {
            // Raises the static flag on PayFragment and clears the overdue mark, because a new
            // token has just arrived.
            PayFragment.needToUpdateToken = true;
            isTokenOverdue = false;
            this.responseData = responseData;
            userBean = newUserBean;
            this.isAnonymous = isAnonymous;

            // isRegister is false, so any stored password is kept.
            saveUserBean(context, isAnonymous, false);
        }
    }

    /**
     * Writes "userData" and "isAnonymous", plus "pwd" only during registration. If responseData is
     * empty, the stored "userData" becomes empty and later restores find no user. The isRegister
     * path needs userBean to be non-null.
     */
    private void saveUserBean(Context context, boolean isAnonymous, boolean isRegister) {
        //save useBean
        if (context != null) {
            Log.d(TAG, "saveUserBean:begin ");
            SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_APPEND);
            SharedPreferences.Editor editor = sp.edit();

            editor.putString("userData", responseData);
            if (isRegister && !TextUtils.isEmpty(userBean.getPwd())) {
                Log.d(TAG, "saveUserBean: isAutoLogin");
                editor.putString("pwd", userBean.getPwd());
            }
            // Stores the parameter, not the field; the two can differ, e.g. after
            // loginWithPassword.
            editor.putBoolean("isAnonymous", isAnonymous);


            // apply commits the edit asynchronously.
            editor.apply();
            Log.d(TAG, "saveUserBean:end ");
        }
    }

    public void setLocalUserDataIsAnonymous(Context context, boolean isAnonymous) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_APPEND);
            SharedPreferences.Editor editor = sp.edit();
            // Read by getLocalUserData on the next restore.
            editor.putBoolean("isAnonymous", isAnonymous);
            editor.apply();
        }
    }

    public void setLocalUserDataPhone(Context context, String phone) {
        // An empty phone is ignored, so a stored phone can't be cleared here.
        if (context != null && !TextUtils.isEmpty(phone)) {
            SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_APPEND);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("phone", phone);
            editor.apply();
        }
    }

    /**
     * Returns null for a null context, an empty "userData" or JSON that fails to parse. Otherwise
     * it merges the separately stored keys into the parsed bean.
     */
    private UserBean getLocalUserData(Context context) {
        UserBean u = null;
        if (context != null) {
            Log.d(TAG, "getLocalUserData: ");
            SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_APPEND);
            String old_userData = sp.getString("userData", "");
            // With the key absent, the user is taken as anonymous.
            boolean isAnonymous = sp.getBoolean("isAnonymous", true);   //默认是匿名用户
            Log.d(TAG, "getLocalUserData: " + old_userData);
            if (!TextUtils.isEmpty(old_userData)) {
                //规定，只有当userData中的内容被存储才能读出user，无论是否是匿名用户
                String pwd = sp.getString("pwd", "");
                Log.d(TAG, "getLocalUserData: pwd set= " + !TextUtils.isEmpty(pwd));
                String phone = sp.getString("phone", "");
                Log.d(TAG, "getLocalUserData: phone= " + phone);
                u = getNewUserBeanFromJson(old_userData);
                if (u == null)
                    return null;
                //gson的缺点，没有pwd和acc这两个属性
                u.setIsAnonymous(isAnonymous);
                if (!TextUtils.isEmpty(pwd))
                    u.setPwd(pwd);
                // The phone is applied only for non-anonymous users, e.g. a stored phone with
                // isAnonymous true is ignored.
                if (!TextUtils.isEmpty(phone) && !isAnonymous) {
                    u.setPhoneNumber(phone);
                }
                Log.d(TAG, "getLocalUserData: u.pwd set= " + !TextUtils.isEmpty(u.getPwd()));
            }
        }
        return u;
    }

    private UserBean getNewUserBeanFromJson(String data) {
        Gson gson = new Gson();
        UserBean newuser;
        try {
            // Gson returns null for empty input and throws JsonParseException for malformed input;
            // both cases end in null.
            newuser = gson.fromJson(data, UserBean.class);
        } catch (JsonParseException e) {
            Log.e(TAG, "getNewUserBeanFromJson: " + e.toString());
            return null;
        }
        if (newuser == null)
            return null;
        // The bean's assign and Show are called on every successfully parsed bean before it is
        // returned.
        newuser.assign();
        newuser.Show();
        return newuser;
    }

    /**
     * onSuccess fires after the bean and the preferences have been updated.
     */
    public interface OnLoginResult {
        public void onSuccess();

        public void onError();
    }

    /**
     * One of these four methods is called per checkToken request.
     */
    public interface OnCheckToken {
        public void onSuccess();

        public void onOverdueAndAnonymous();

        public void onOverdueNotAnonymous();

        public void onError();
    }
}
