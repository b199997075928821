/*
 * Binds a WeChat account to the signed-in user, or logs in with WeChat, depending on the
 * constructor flag. auth() registers this object with HandleMsg and then sends a WeChat
 * authorization request. The result comes back later as an auth-success or auth-error mark,
 * handled by the annotated methods. On success, the third-party bind or login API is called. A
 * single progress dialog is shown while the request and the server call are running. Every outcome
 * is republished as a bind-success or bind-error mark, so callers only need to listen for those
 * two. unBind() should be called to stop receiving marks.
 */
package com.dy.aikexue.src.module.pay.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.DataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.bean.ThirdPartyLoginDataBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.module.pay.helper.wx.WXHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class BindWxHelper {

    public BindWxHelper(Context mContext, boolean mIsBind) {
        this.mContext = mContext;
        this.mIsBind = mIsBind;
    }

    private Context mContext;
    /**
     * When true, a successful authorization calls the bind API with the current SSO token; when
     * false, it calls the login API instead.
     */
    private boolean mIsBind;

    public void auth() {
        // Registration happens before bindWX so that the error mark bindWX may raise can reach
        // this object's marked methods.
        HandleMsg.bind(this);
        bindWX();
    }

    public void unBind() {
        HandleMsg.unbind(this);
    }

    private void bindWX() {
        IWXAPI weChat = WXHelper.getIWXAPI(mContext);
        if (!WXHelper.isInstallWeiXin(mContext)) {
            // No request is sent. The error goes out under the same auth-error mark that
            // $bindWxError$ listens to, which then rebroadcasts it as a bind error.
            HandleMsg.handleMark("wxAuthError2017.07.26", "请先安装微信客户端");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // 请求用户信息
            req.scope = "snsapi_userinfo";
            // A true result only means the request was handed to WeChat; the user's answer arrives
            // later as a mark.
            boolean success = weChat.sendReq(req);
            if (success) {
                showProgressLoading();
            } else {
                HandleMsg.handleMark("wxAuthError2017.07.26", "获取信息失败");
            }
        }
    }

    /**
     * One dialog is shared by bindWX and both server observers; it is created lazily on first
     * show.
     */
    private ProgressDialog mDialog;

    private void showProgressLoading() {
        // Creating it only once and checking isShowing lets repeated auth attempts and onBegin
        // calls reuse one visible dialog.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("正在获取授权...");
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void hideProgressLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Mark("wxAuthSuccess2017.07.27")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $bindWxSuccess$(ThirdPartyLoginDataBean data) {
        // 判断是登录还是绑定
        DataGet dataGet;
        if (mIsBind) {
            // The bind observer keeps the unionid and openid so they can be stored on the local
            // user record after the server accepts the bind.
            dataGet = AKXApiServer.api().thirdBind(data.getOpenid(), data.getAccess_token(), SSO.getToken(), "ANDROID");
            dataGet.register(new ObsBind(data.getUnionid(), data.getOpenid()));
        } else {
            dataGet = AKXApiServer.api().thirdLogin(data.getOpenid(), data.getAccess_token(), SSO.getToken(), "ANDROID");
            dataGet.register(new ObsLogin());
        }
        if (dataGet != null) {
            dataGet.execute();
        }
    }

    @Mark("wxAuthError2017.07.26")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $bindWxError$(String msg) {
        // Without this, the dialog shown when the request was sent would stay on screen after a
        // failed authorization.
        hideProgressLoading();
        HandleMsg.handleMark("wxBindError2017.07.27", msg);
    }

    class ObsLogin extends ObserverAdapter<LoginBean> {

        @Override
        public void onBegin() {
            super.onBegin();
            showProgressLoading();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            hideProgressLoading();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // When the server sends an empty message, a generic login-failed text is used instead;
            // the numeric code is appended in both cases.
            HandleMsg.handleMark("wxBindError2017.07.27", (TextUtils.isEmpty(msg) ? "登陆失败" : msg) + " code:" + code);
        }

        @Override
        public void onNext(LoginBean loginBean) {
            super.onNext(loginBean);
            // The SSO user is switched before the success mark goes out, so listeners already see
            // the newly logged-in user.
            SSO.switchUsr(loginBean.getData());
            HandleMsg.handleMark("wxBindSuccess2017.07.27");
        }
    }

    class ObsBind extends ObserverAdapter<CommonBean> {

        public ObsBind(String unionId, String openId) {
            this.unionId = unionId;
            this.openId = openId;
        }

        private String unionId;
        private String openId;

        @Override
        public void onComplete() {
            super.onComplete();
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        @Override
        public void onBegin() {
            super.onBegin();
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            // The local record is updated only if a user is loaded; the success mark is sent
            // either way.
            if (SSO.getUsrData() != null) {
                SSO.getUsrData().setBindWX(unionId, openId);
                SSO.updateUsrInfo(SSO.getUsrData());
            }
            HandleMsg.handleMark("wxBindSuccess2017.07.27");
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Code 21 gets a fixed message saying this WeChat is already bound to another account.
            // Other codes keep the server message, or a generic bind-failed text when it is empty.
            if (code == 21) {
                msg = "该微信已经绑定其他账号";
            }
            HandleMsg.handleMark("wxBindError2017.07.27", "" + (TextUtils.isEmpty(msg) ? "绑定失败" : msg));
        }
    }

}
