/*
 * Parses the JSON body of a sign-in reply into public fields, which the caller reads after the
 * request ends; code stays -1 on failure.
 */
package com.dy.imsa.srv.cb;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/** Reads a sign-in reply {code, msg, err, token} (an anonymous login) into its fields. */
public class UsrLiCBack extends HCallback.HCacheCallback {
	public int code = -1;
	public String msg;
	public String err;
	public String token;

	@Override
	public void onSuccess(CBase c, HResp res, String data) throws Exception {
		JSONObject o = new JSONObject(data);
		code = o.optInt("code", -1);
		msg = o.optString("msg");
		err = o.optString("err");
		// token is null, not empty, when the reply lacks the key.
		token = o.optString("token", null);
	}

	@Override
	public void onError(CBase c, String cache, Throwable e) throws Exception {
		code = -1;
		err = String.valueOf(e);
	}
}
