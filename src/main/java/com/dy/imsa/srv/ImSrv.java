package com.dy.imsa.srv;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import org.cny.jwf.im.Msg;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;

/**
 * The IM service that the program starts and its screens bind (CLS): it stays connected to the IM server, logs the
 * user in with the token of each sign-in (the local broadcast "SSO"), and tells the screens of new messages
 * (ON_IMC, ON_IMC-A-conversation) and of the unread count (ON_OUR, ON_GUR).
 */
public class ImSrv extends ImSrvBase {
	/** The service class to start and bind. */
	public static Class<? extends ImSrv> CLS = ImSrv.class;
	/** The running service, or null. */
	public static ImSrv SRV;

	/** A sign-in's token, kept until the connection is up. */
	private String pending;

	private final BroadcastReceiver sso = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent it) {
			String token = it.getStringExtra("token");
			if (TextUtils.isEmpty(token)) {
				return;
			}
			if (imc.isConnected()) {
				doUsrLi(token);
			} else {
				pending = token;
				if (stopped) {
					connect();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		SRV = this;
		lbm.registerReceiver(sso, new IntentFilter("SSO"));
		connect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ImBinder(this);
	}

	@Override
	public void onDestroy() {
		lbm.unregisterReceiver(sso);
		SRV = null;
		super.onDestroy();
	}

	@Override
	public void onCon(NetwRunnable nr, Netw nw) throws Exception {
		super.onCon(nr, nw);
		if (pending != null) {
			doUsrLi(pending);
			pending = null;
		}
	}

	@Override
	public void checkUnread() {
		int ur = sumUnread();
		doUnreadBroadcase(ur);
		doUnreadBroadcastIgnoreChange(ur);
	}

	@Override
	protected void doBroadcast(Msg m) {
		Intent it = new Intent("ON_IMC-A-" + m.a);
		it.putExtra("msg", m);
		lbm.sendBroadcast(it);
		Intent all = new Intent("ON_IMC");
		all.putExtra("msg", m);
		lbm.sendBroadcast(all);
		checkUnread();
	}

	/** Logs the user out of IM and ends the connection; a later sign-in connects again. */
	public void logout() {
		final String token = ImDbI.loadUsrToken_(this);
		pending = null;
		cmdh.send(ImThrH.IC_RUN, new Runnable() {
			@Override
			public void run() {
				try {
					if (!TextUtils.isEmpty(token)) {
						usr_l(token, false);
					}
				} catch (Exception e) {
					// the connection goes anyway
				}
				disconnect();
			}
		});
	}
}
