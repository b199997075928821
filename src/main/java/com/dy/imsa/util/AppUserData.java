package com.dy.imsa.util;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.imsa.bean.SsoDataUsr;
import com.google.gson.Gson;

import org.cny.awf.net.http.H;

import java.util.HashMap;
import java.util.Map;

/** The signed-in user as IM sees it: the sign-in's token and user data, else the IM login's token (user_token). */
public class AppUserData {
	public static Map<String, Object> mData = new HashMap<String, Object>();

	private static UserInfo user() {
		return H.CTX == null ? null : new DataHelper(H.CTX).GetUsrInfo();
	}

	public static String getToken() {
		UserInfo u = user();
		if (u != null && u.getToken() != null && u.getToken().length() > 0) {
			return u.getToken();
		}
		Object t = mData.get("user_token");
		return t == null ? "" : t.toString();
	}

	/** The signed-in user, or null. */
	public static SsoDataUsr getUserData() {
		UserInfo u = user();
		return u == null || u.getAttrs() == null ? null : new Gson().fromJson(u.getAttrs(), SsoDataUsr.class);
	}
}
