/*
 * Logs a user in by trying, in order, the locally cached user, a user migrated from the legacy
 * "userData" SharedPreferences entry, and finally server-side automatic registration. LUDB records
 * which uid is current, and LIDB holds each user's data as JSON. Successful paths end in setUsr,
 * which also clears the login-error flag. ObsCreateAuto handles the registration result and holds
 * mIsRunLogin while the request runs. ObsLogin handles password relogin behind a progress dialog.
 * Failures set mIsLoginError and raise MARK_LOGIN_ERROR.
 */
package com.dy.aikexue.csdk.sso.impl.sso;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.GsonUtil;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.app.BaseApp;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.help.MarkList;
import com.dy.aikexue.csdk.sso.impl.db.LIDB;
import com.dy.aikexue.csdk.sso.impl.db.LUDB;
import com.dy.aikexue.csdk.sso.itf.SSOItf;
import com.dy.aikexue.csdk.util.L;

/**
 * 类说明：登陆功能的实现类
 */
public class SSOImpl extends SSOItf{

    //用户登陆列表
    private LUDB        mUdb;
    //用户信息存储表
    private LIDB        mIdb;

    //是否运行登陆了
    private boolean     mIsRunLogin;
    //登陆是否错误了
    private boolean     mIsLoginError=false;

    public SSOImpl(Context context,String host){
         mUdb=LUDB.getDB(context,host);
         mIdb=LIDB.getDB(context,host);
    }

    @Override
    public void login(boolean isServer) {
        // mIsRunLogin is true only while an automatic registration request runs, so a second login
        // call during that request does nothing.
        if(!mIsRunLogin){
            String last=mUdb.getLoginUID();
            // The cache is used only for a non-forced login with a recorded uid whose data exists
            // in LIDB; the lookup runs twice, once to test and once to load.
            if(!TextUtils.isEmpty(last)&&!isServer &&mIdb.getUsrInfo(last)!=null){
                LoginBean.Data usr=mIdb.getUsrInfo(last);
                setUsr(usr);
            }else{
                //如果旧的应用有存储本地用户了，就进行数据的转移
                SharedPreferences spUserData=BaseApp.app.getSharedPreferences("userData",Context.MODE_PRIVATE);
                // Legacy data is a LoginBean JSON string; an empty value means there is nothing to
                // migrate.
                String userData=spUserData.getString("userData","");
                if(!TextUtils.isEmpty(userData)){
                    try {
                        LoginBean createAuto=GsonUtil.fromJson(userData,LoginBean.class);
                        // A missing bean, data or token counts as invalid, and the catch below
                        // falls through to registration.
                        if(createAuto==null||createAuto.getData()==null||createAuto.getData().getToken()==null){
                            throw new RuntimeException("不合法的用户");
                        }
                        // A valid legacy user is saved to LUDB and LIDB just like a fresh
                        // registration.
                        loginSuccess(createAuto);
                    }catch (Exception e){
                        e.printStackTrace();
                        registerUser();
                    }
                    // The legacy entry is cleared after either outcome, so a later login does not
                    // try it again.
                    spUserData.edit().clear().commit();
                }else{
                    registerUser();
                }

            }
        }
    }

    /**
     *进行自动注册
     */
    private void registerUser(){
        HttpDataGet<LoginBean> dataGet= AKXApiServer.api().createAuto();
        // The observer is registered before execute so that it receives the request's callbacks.
        dataGet.register(new ObsCreateAuto());
        dataGet.execute();
    }

    /**
     * 重启登陆
     * @param activity
     */
    @Override
    public void restartLogin(Activity activity){
        LoginBean.Data d=getUsr();
        // Without a user object, nothing happens.
        if(d.getUsr()!=null){
            String user=d.getUsr().getAccount();
            String pwd=d.getUsr().getPwd();
            // With no stored password, a forced login runs instead and skips the cached user.
            if(TextUtils.isEmpty(pwd)){
                login(true);
            }else {
                HttpDataGet<LoginBean> dataGet= AKXApiServer.api().login(user,pwd);
                // ObsLogin writes this password into the returned user, so a later restartLogin
                // can reuse it.
                dataGet.register(new ObsLogin(activity,pwd));
                dataGet.execute();
            }
        }
    }

    @Override
    public void codeLogin(Activity activity, String mobile, String code) {

    }

    @Override
    public void updateUsrInfo(LoginBean.Data data) {
        // Persists to LIDB before updating memory; LUDB is not touched, so the current uid stays
        // as it was.
        mIdb.setUsrInfo(data);
        setUsr(data);
    }

    @Override
    public void switchUsr(LoginBean.Data data){
        //1.获取当前的uid
        String uid=data.getUsr().getId();
        //2.存储当前的用户信息
        setUsr(data);
        //3.记录到用户列表
        mUdb.setLoginUid(uid);
        //4.记录到用户数据信息表
        mIdb.setUsrInfo(data);
        //用户切换成功标识
        HandleMsg.handleMark(MarkList.SWITCH_USR);
    }


    @Override
    public boolean isLoginError() {
        return mIsLoginError;
    }

    /**
     * 登陆成功
     * @param createAuto
     */
    private void loginSuccess(LoginBean createAuto){
        //1.获取当前用户数据信息
        LoginBean.Data d=createAuto.getData();
        //2.获取用户的id
        String uid=createAuto.getData().getUsr().getId();
        //3.保存用户id
        mUdb.setLoginUid(uid);
        //4.保存用户信息
        mIdb.setUsrInfo(d);
        // The uid is read from the nested user, so the response must carry data and a user.
        setUsr(d);
    }

    @Override
    protected void setUsr(LoginBean.Data data) {
        // Every path that sets a user goes through here, so any successful login clears an earlier
        // error.
        mIsLoginError=false;
        super.setUsr(data);
    }

    class  ObsCreateAuto extends ObserverAdapter<LoginBean>{
        @Override
        public void onBegin() {
            super.onBegin();
            // mIsRunLogin stays set from onBegin to onComplete, blocking overlapping login calls
            // for that span.
            mIsRunLogin=true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mIsRunLogin=false;
        }

        @Override
        public void onNext(LoginBean createAuto) {
            super.onNext(createAuto);
            loginSuccess(createAuto);
        }

        @Override
        public void onError(int code,String msg)  {
            super.onError(code,msg);
            L.e("loginError："+msg);
            // The flag stays set until a later setUsr clears it.
            mIsLoginError=true;
            //重大错误标识
            HandleMsg.handleMark(MarkList.MARK_LOGIN_ERROR);
        }

    }

    class  ObsLogin extends ObserverAdapter<LoginBean>{
        private Activity  mActivity;
        private ProgressDialog  mDialog;
        private String   mPwd;

        public ObsLogin(Activity activity,String pwd){
            mActivity=activity;
            mPwd=pwd;
            // The dialog is built on the calling activity and shown only when the request begins.
            mDialog=new ProgressDialog(activity);
            mDialog.setMessage("获取用户信息...");
            mDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public void onBegin() {
            super.onBegin();
            mDialog.show();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mDialog.dismiss();
        }

        @Override
        public void onNext(LoginBean loginBean) {
            super.onNext(loginBean);
            // A response without data or a user is handled the same way as a network error.
            if(loginBean.getData()!=null&&loginBean.getData().getUsr()!=null) {
                //执行登陆数据的保存
                mIsLoginError=false;
                loginBean.getData().getUsr().setPwd(mPwd);
                //保存用户信息
                mIdb.setUsrInfo(loginBean.getData());
                // Unlike loginSuccess, only LIDB is written here; the uid in LUDB is left as it
                // was.
                setUsr(loginBean.getData());
                //用户切换成功标识
                HandleMsg.handleMark(MarkList.SWITCH_USR);
            }else{
                loginError();
            }
        }

        private void loginError(){
            mIsLoginError=true;
            //重大错误标识
            HandleMsg.handleMark(MarkList.MARK_LOGIN_ERROR);
        }

        @Override
        public void onError(int code,String msg) {
            super.onError(code,msg);
            // Network errors and empty responses share loginError, so both set the flag and raise
            // MARK_LOGIN_ERROR.
            loginError();
        }

    }


}
