/*
 * Builds WeChat open-SDK API handles from the app id held in public static fields, and uses a
 * fresh handle to check whether the WeChat app is installed; every call asks the factory anew.
 */
package com.dy.aikexue.src.module.pay.helper.wx;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXHelper {
	public static String WXAPPID = "";
	public static String WXSECTET = "";

	public static IWXAPI getIWXAPI(Context act) {
		IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(act, getAPPID());
		return mIWXAPI;
	}

	public static boolean isInstallWeiXin(Context act) {
		return getIWXAPI(act).isWXAppInstalled();
	}

	public static String getAPPID() {
		return WXAPPID;
	}

	public static String getSecret() {
		return WXSECTET;
	}
}
