package com.dy.imsa;

import com.dy.imsa.srv.cb.UsrLiCBack;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.SyncH;

/** IM's sign-in helper for its demo and test screens. */
public class ImsApp {
	/**
	 * Signs in on the sso login address loginApi (anonymously when usr is empty) on the calling thread; the reply's
	 * code and token are in the result.
	 */
	public static UsrLiCBack login2(String loginApi, String usr, String pwd) throws Exception {
		UsrLiCBack ulc = new UsrLiCBack();
		SyncH.doGet(loginApi, usr == null || usr.isEmpty() ? null : Args.A("usr", usr).A("pwd", pwd), ulc);
		return ulc;
	}
}
