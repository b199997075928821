package com.dy.imsa.srv;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The IM service's state: the connection (cons 10 closed, 11 connecting, 12 connected) and the user (usrs 30 not
 * logged in, 31 logged in, 32 login failed). Each change is broadcast as SRVS_CHANGE (type CON or USR).
 */
public class ImTask {
	private final ImSrvBase srv;
	private volatile int cons = 10;
	private volatile int usrs = 30;

	public ImTask(ImSrvBase srv) {
		this.srv = srv;
	}

	public void setCons(int cons) {
		if (this.cons != cons) {
			this.cons = cons;
			changed("CON");
		}
	}

	public void setUsrs(int usrs) {
		if (this.usrs != usrs) {
			this.usrs = usrs;
			changed("USR");
		}
	}

	public int getCons() {
		return cons;
	}

	public int getUsrs() {
		return usrs;
	}

	public boolean isUsrLi() {
		return usrs == 31;
	}

	private void changed(String type) {
		Intent it = new Intent("SRVS_CHANGE");
		it.putExtra("type", type);
		LocalBroadcastManager.getInstance(srv).sendBroadcast(it);
	}

	@Override
	public String toString() {
		return "ImTask[cons=" + cons + ", usrs=" + usrs + "]";
	}
}
