/*
 * Receives the WeChat SDK callbacks for a login started in WeChat. The SDK parses the launching
 * intent and calls onResp. A successful auth response sends its code to the login API, and
 * ObsWxLogin reports the result through HandleMsg marks while a blocking "please wait" dialog is
 * shown. Every other auth result is reported as an error mark. onResp always calls finish, and the
 * observer finishes again when the request completes.
 */
package com.dy.aikexue.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.bean.ThirdPartyLoginDataBean;
import com.dy.aikexue.csdk.util.L;
import com.dy.aikexue.src.module.pay.helper.wx.WXHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWeChat;
    private Dialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d("sso : login by weixin, " + WXEntryActivity.class.getSimpleName() + " start!");
        // The dialog is built before handleIntent, because the observer and onDestroy both use
        // mDialog without a null check.
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage("正在登录，请稍等...");
        mDialog = build.create();
        mDialog.setCanceledOnTouchOutside(false);
        if (mWeChat == null) {
            mWeChat = WXHelper.getIWXAPI(this);
        }
        if (getIntent() != null) {
            // handleIntent dispatches synchronously to onReq or onResp with this activity as the
            // handler.
            mWeChat.handleIntent(getIntent(), this);
        }
    }

    private void handleIntent(Intent intent) {
        mWeChat.handleIntent(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new callback intent when a running
        // instance is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still shown from outliving the finished
        // activity's window.
        mDialog.dismiss();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only auth responses start the login request, and any error code there, including a user
        // cancel, is reported with a fixed failure message.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//登录操作
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String code = ((SendAuth.Resp) resp).code;
                    // The one-time code from SendAuth.Resp is exchanged together with the app ID,
                    // the secret and the grant type "authorization_code". The result goes to a new
                    // ObsWxLogin registered before execute.
                    HttpDataGet<ThirdPartyLoginDataBean> get = AKXApiServer.api().weiXinLogin(WXHelper.getAPPID(), WXHelper.getSecret(), code, "authorization_code");
                    get.register(new ObsWxLogin());
                    get.execute();
                    break;
                default:
                    HandleMsg.handleMark("wxAuthError2017.07.26","获取信息失败");
                    break;
            }
        } else if (resp.getType() == 2) {
            switch (resp.errCode) {
                default:
                    break;
            }
        }
        finish();
    }



    /**
     * An inner class, so it can reach mDialog and finish of the enclosing activity. onError and
     * onNext send marks that other code listening on those keys picks up.
     */
    class ObsWxLogin extends ObserverAdapter<ThirdPartyLoginDataBean>{
        @Override
        public void onBegin() {
            super.onBegin();
            mDialog.show();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mDialog.dismiss();
            finish();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // An empty server message falls back to the bind-failed text, and the numeric code is
            // always added, for example "绑定微信失败 code:500".
            HandleMsg.handleMark("wxAuthError2017.07.26",(TextUtils.isEmpty(msg)?"绑定微信失败":msg) + " code:" + code);
        }

        @Override
        public void onNext(ThirdPartyLoginDataBean thirdPartyLoginDataBean) {
            super.onNext(thirdPartyLoginDataBean);
            HandleMsg.handleMark("wxAuthSuccess2017.07.27",thirdPartyLoginDataBean);
        }
    }

}
