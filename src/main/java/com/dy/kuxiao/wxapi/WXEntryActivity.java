/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent hand the launching intent to
 * IWXAPI.handleIntent, which calls back onResp. A successful auth response sends the returned code
 * in a GET request to the access-token API. cback then parses the JSON reply into
 * ThirdPartyLoginData and stores it statically with a login flag before closing the activity.
 * Share responses are mapped to 1, 2 or 3 and sent as a local broadcast.
 */
package com.dy.kuxiao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.config.Config;
import com.dy.sso.util.ThirdPartyConstants;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @Title: WXEntryActivity.java
 * @Package com.dy.kuxiao.wxapi
 * @Description: 微信登陆辅助
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private Logger L = LoggerFactory.getLogger(getClass());

	private IWXAPI mWeChat;

	private LoadingDialog loadingDialog;
	
	/**
	 * Both paths dismiss the loading dialog shown in onResp and finish the activity. A JSON parse
	 * failure finishes without storing login data or setting the flag.
	 */
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase c, String err, Throwable e) throws Exception {
			loadingDialog.dismiss();
			finish();
		}

		@Override
		public void onSuccess(CBase c, HResp res, String d) throws Exception {
			L.debug("sso : wxentryactivity login success");
			loadingDialog.dismiss();
			try {
				Gson gson = new Gson();
				ThirdPartyConstants.ThirdPartyLoginData tpld = gson.fromJson(d, ThirdPartyConstants.ThirdPartyLoginData.class);
				// The data and flag are kept in static state so other code can pick up the
				// completed WeChat login after this activity closes.
				ThirdPartyConstants.setTpld(tpld);
				ThirdPartyConstants.setIsWechatLoginRequest(true);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.debug("sso : login by weixin, WXEntryActivity start!");
		loadingDialog = new LoadingDialog(this, "正在登录，请稍等...", false);
		// The API is created and registered with the app key once per activity instance, before
		// any intent is handled.
		if (mWeChat == null) {
			mWeChat = WXAPIFactory.createWXAPI(this, ThirdPartyConstants.getKuxiaoAppKeyForWechat(), false);
			mWeChat.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
		}
		if (getIntent() != null) {
			mWeChat.handleIntent(getIntent(), this);
		}
	}

	private void handleIntent(Intent intent) {
		mWeChat.handleIntent(intent, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Calling setIntent makes getIntent return the newest intent rather than the one that
		// first started the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 1: auth response, 2: send-message (share) response
		if (resp.getType() == 1) {
			L.debug("sso : login by weixin , errCode : {}", resp.errCode);
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				String code = ((SendAuth.Resp) resp).code;
				L.debug("sso : login by weixin success");
				// The dialog is shown before the asynchronous request, and cback dismisses it on
				// success or error.
				loadingDialog.show();
				H.doGet(com.dy.sso.config.Config.getWechatAccessTokenApi() + "?appid=" + ThirdPartyConstants.getKuxiaoAppKeyForWechat()
						+ "&secret=" + ThirdPartyConstants.getKuxiaoAppSecretForWechat() + "&code="
						+ code + "&grant_type=authorization_code", cback);
				break;
			default:
				break;
			}
			// Any non-OK auth result closes the activity, and the toast appears only when the user
			// did not cancel. On OK the activity stays open until cback finishes it.
			if (resp.errCode != BaseResp.ErrCode.ERR_OK) {// 用户取消等
				if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL)// 非用户取消
					Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
				finish();
			}

		} else if (resp.getType() == 2) {
			// share result: 1 success, 2 cancelled, 3 failed
			int event;
			// For example, a share the user backs out of gives ERR_USER_CANCEL, so event becomes
			// 2.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				event = 1;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				event = 2;
				break;
			default:
				event = 3;
				break;
			}
			handleShareResult(event);
			finish();
		}
	}

	/**
	 * Listeners registered with LocalBroadcastManager for this action read the result from the
	 * "share_result" extra.
	 */
	public void handleShareResult(int result) {
		Intent intent = new Intent();
		intent.setAction("com.dy.share.action");
		intent.putExtra("share_result", result);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
