/*
 * Screen of buttons that exercise the IM client: starting the ImSrv service, opening the message
 * list screen, logging in, calling a waiter, dumping thread stacks, running a file-send test and
 * posting a notification. Login is two steps. onClkLogin fetches a token from the SSO address over
 * HTTP, then login hands that token to the running service through ImSrv.SRV. The sendRun and thr
 * fields share one background worker that onClkSc starts.
 */
package com.dy.imsa;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.msl.IM;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.srv.ImSrvTest;
import com.dy.imsa.srv.cb.CBack;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.IMTestUtils;
import com.dy.sdk.utils.CConfigUtil;

import java.util.Map;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class ImsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ims);
	}
	
	public void ssss(View v) {
		System.err.println("----->");
	}

	public void onClkStart(View v) {
		startService(new Intent(this, ImSrv.CLS));
	}

	public void onClkMsl(View v) {
		startActivity(new Intent(this, MslActivity.class));
	}

	private void login(String tk) {
		// Login needs the static ImSrv.SRV to exist and its Srvs().isUsrLi() to be true. If either
		// fails, a toast is shown and nothing is sent, so the user must tap again later.
		if (null == ImSrv.SRV || !ImSrv.SRV.Srvs().isUsrLi()) {
			Toast.makeText(this, "初始化中", Toast.LENGTH_SHORT).show();
			return;
		}
		// The outcome arrives only through done: a null err means success, and any other value is
		// shown as failure and printed.
		ImSrv.SRV.doUsrLi(tk, new CBack<Rinfo>() {
			@Override
			public void done(Rinfo data, Exception err) {
				if (null == err) {
					Toast.makeText(ImsActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ImsActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					err.printStackTrace();
				}
			}
		});
		// This toast is issued after doUsrLi returns, not from the callback, so it does not
		// reflect the result.
		Toast.makeText(this, "登录中...", Toast.LENGTH_SHORT).show();
	}

	public void onClkLogin(View v) {
		// On success the response map's "token" value goes three ways: into login, into
		// IMTestUtils storage and into AppUserData.mData under "user_token". A missing token key
		// makes toString throw inside onSuccess.
		H.doGet(CConfigUtil.getAddress(CConfigUtil.NAME_SSO) + "sso/api/login",
            Args.A("usr", "demo_user").A("pwd", "PASSWORD_PLACEHOLDER"),
            new CRes.HResMapCallback() {
			@Override
			public void onSuccess(CBase r, HResp resp, CRes<Map<String, Object>> data) throws Exception {
				ImsActivity.this.login(data.data.get("token").toString());
				IMTestUtils.storeUsrToken(ImsActivity.this,data.data.get("token").toString());
				AppUserData.mData.put("user_token",data.data.get("token").toString());
			}
			@Override
			public void onError(CBase r, CRes<Map<String, Object>> cache, Throwable e) throws Exception {
				e.printStackTrace();
			}
		});
	}

	public void onClkWaiter(View v) {
		String msg = IM.callWaiter(this);
		// An empty string from callWaiter means there is nothing to tell the user, so no toast is
		// shown.
		if (!msg.isEmpty()) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void onClkChat(View v) {
		// Prints every live thread's name and stack frames to stderr.
		Map<Thread, StackTraceElement[]> ts = Thread.getAllStackTraces();
		for (Thread thr : ts.keySet()) {
			System.err.println(thr.getName() + "-------->");
			for(StackTraceElement t : ts.get(thr)) {
				System.err.println("   "  + t);
			}
		}
	}

	public void onClkSc(View v) {
		System.err.println(ImSrv.class);
		// A Java Thread can be started only once. An alive worker is left alone. A TERMINATED one
		// is replaced by a new Thread on the same runnable. A NEW one is started directly.
		if (!thr.isAlive()) {
			if (thr.getState() == Thread.State.TERMINATED) {
				thr = new Thread(sendRun);
			}
			thr.start();
			System.err.println("starting");
		}
	}

	/**
	 * Exceptions from the file-send test are caught and printed, so the worker thread ends
	 * normally and the next tap can create a fresh one.
	 */
	private final Runnable	sendRun	= new Runnable() {

		@Override
		public void run() {
			try {
				new ImSrvTest.SendFile(getBaseContext()).testMultiSendFile();
				System.err.println("all done...............<<<----->>>");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Field initialisers run in textual order, so sendRun must stay declared above this line.
	 * Otherwise the thread would be built with a null runnable.
	 */
	private Thread	thr	= new Thread(sendRun);

	/**
	 * Posts with tag "IMC" and id 10, so each tap replaces the previous notification rather than
	 * stacking. Auto-cancel removes it when tapped.
	 */
	public void onClkNotify(View v) {
		NotificationCompat.Builder ncb = new NotificationCompat.Builder(this);

		Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		ncb.setSmallIcon(R.drawable.ic_launcher);
		ncb.setLargeIcon(btm);
		ncb.setContentTitle("dsfsdf");
		ncb.setContentText("sfsdfsds");
		ncb.setTicker("New message");

		ncb.setNumber(12);
		ncb.setLargeIcon(btm);
		ncb.setAutoCancel(true);

		// Get an instance of the NotificationManager service
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Build the notification and issues it with notification manager.
		mNotificationManager.notify("IMC", 10, ncb.build());
	}
}
