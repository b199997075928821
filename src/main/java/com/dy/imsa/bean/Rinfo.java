/*
 * User info bean parsed through the CRes response wrapper, which uses Gson type tokens. It also
 * converts to and from the ImDbI.MsgG message-group record.
 */
package com.dy.imsa.bean;

import com.dy.imsa.srv.ImDbI;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.cny.awf.net.http.cres.CRes;

/**
 * 用戶信息類
 * */
public class Rinfo extends CRes.BaseRes<Rinfo> implements Serializable {

	private static final long	serialVersionUID	= -958306237449694982L;

	/** 標準用戶 id */
	public String				r;
	/** 顯示名 */
	public String				alias;
	/** 頭像 URL */
	public String				img;
	/** 類型 */
	public int					type;
	public int tour;

	@Override
	public TypeToken<CRes<Rinfo>> createToken() {
		return new TypeToken<CRes<Rinfo>>() {};
	}

	@Override
	public TypeToken<CRes<List<Rinfo>>> createTokenL() {
		return new TypeToken<CRes<List<Rinfo>>>() {};
	}

	/**
	 * @param type
	 *            消息類型
	 * @return ims 消息組
	 * */
	public ImDbI.MsgG toMsg(int type) {
		return toMsg(type, new Date().getTime());
	}

	/**
	 * Maps r, alias, img, type and tour into MsgG, passing null and 0 for the two slots Rinfo has
	 * no data for.
	 */
	public ImDbI.MsgG toMsg(int type, long timestamp) {
		return new ImDbI.MsgG(r, alias, null, img, type, timestamp, 0, tour);
	}

	/**
	 * tour is not read back, so a Rinfo rebuilt from a MsgG keeps the default tour of 0.
	 */
	public static Rinfo byMsg(ImDbI.MsgG smg) {
		Rinfo r = new Rinfo();
		r.r = smg.id_g;
		r.alias = smg.alias_g;
		r.img = smg.img_g;
		r.type = smg.type_g;
		return r;
	}
}
