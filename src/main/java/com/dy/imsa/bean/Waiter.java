/*
 * Waiter record parsed through the CRes response wrapper. Its id is numeric (long), while every
 * other field is a String.
 */
package com.dy.imsa.bean;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

/**
 * 用戶信息類
 * */
public class Waiter extends CRes.BaseRes<Waiter>  {

	/** id */
	public long				id;
	/** 顯示名 */
	public String				name;
	/** 頭像 URL */
	public String				img;
	/** 头衔 */
	public String				alias;
	/** uuid */
	public String				uuid;
	/** 类型 */
	public String				type;
	/** 角色 */
	public String				role;

	/**
	 * The anonymous TypeToken subclass keeps CRes<Waiter> available at runtime so Gson can rebuild
	 * the wrapped type. createTokenL does the same for a list of waiters.
	 */
	@Override
	public TypeToken<CRes<Waiter>> createToken() {
		return new TypeToken<CRes<Waiter>>() {};
	}

	@Override
	public TypeToken<CRes<List<Waiter>>> createTokenL() {
		return new TypeToken<CRes<List<Waiter>>>() {};
	}

    @Override
    public String toString() {
        return "Waiter{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", alias='" + alias + '\'' +
                ", uuid='" + uuid + '\'' +
                ", type='" + type + '\'' +
                ", role='" + role + '\'' +
                '}';
    }
}
