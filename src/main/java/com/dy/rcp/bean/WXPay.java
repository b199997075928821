package com.dy.rcp.bean;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * A WeChat pay order as mobile-order gives it (t=WM).
 */
public class WXPay {
	private String ono;
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String sign;

	public String getOno() {
		return ono;
	}

	/** The request that hands this order to the WeChat app. */
	public PayReq getWXPayReq() {
		PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.packageValue = "Sign=WXPay";
		req.sign = sign;
		return req;
	}
}
