package com.dy.imsa.srv;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.f.FInfo;
import org.cny.jwf.im.Msg;

/**
 * The upload of an image or file message (SRV-U): its progress is broadcast (ON_SMP); once the server has it, the
 * message's content becomes the uploaded file's FInfo (its url, the local path kept), the saved content is
 * broadcast (ON_SFC) and the message is sent; a failed upload fails the message.
 */
public class FCB extends HCallback.HCacheCallback {
	private final ImSrvBase srv;
	private final Msg m;

	public FCB(ImSrvBase srv, Msg m) {
		this.srv = srv;
		this.m = m;
	}

	@Override
	public void onProcess(CBase c, PIS pis, float rate) {
		srv.doSmpBroadcast(m, rate);
	}

	@Override
	public void onSuccess(CBase c, HResp res, String data) throws Exception {
		FInfo local = FInfo.fromJson(new String(m.c));
		FInfo up = FInfo.fromJson(data);
		if (up == null || up.getUrl() == null) {
			onError(c, null, new Exception("upload refused: " + data));
			return;
		}
		local.setUrl(up.getUrl());
		m.c = local.toJson().getBytes();
		srv.Db().update(m.i, m.c, 8);
		srv.doSfcBroadcast(m);
		srv.cmdh.send(ImSrvBase.IC_MSG_S, new android.util.Pair<Msg, Boolean>(m, Boolean.FALSE));
	}

	@Override
	public void onError(CBase c, String cache, Throwable err) {
		srv.Db().update(m.i, 32);
		m.status = 32;
		srv.doSmeBroadcast(m);
	}
}
