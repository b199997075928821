package com.dy.imsa.srv;

import android.os.Binder;

/** What binding the IM service gives: the service itself. */
public class ImBinder extends Binder {
	private final ImSrv srv;

	public ImBinder(ImSrv srv) {
		this.srv = srv;
	}

	public ImSrv im() {
		return srv;
	}
}
