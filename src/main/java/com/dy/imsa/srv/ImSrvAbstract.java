package com.dy.imsa.srv;

import android.app.Service;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import org.cny.jwf.im.Msg;
import org.cny.jwf.im.SckIMC;
import org.cny.jwf.netw.bean.Con;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The IM service's base: it keeps one connection of the socket client (imc) to the IM server named by the
 * meta-data "host" and "port", connects again retry ms after the connection ends, and hands on the server's
 * messages (onMsg). Meta-data is looked up on the service first, then on the application.
 */
public abstract class ImSrvAbstract extends Service implements NetwRunnable.EvnListener, SckIMC.MsgListener {
	private static final Logger L = LoggerFactory.getLogger(ImSrvAbstract.class);

	protected SckIMC imc;
	protected ServiceInfo info;
	/** The wait before connecting again, in ms. */
	protected long retry = 5000;
	protected volatile boolean stopped;
	private ScheduledExecutorService recon;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			info = getPackageManager().getServiceInfo(new ComponentName(this, getClass()), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			info = new ServiceInfo();
		}
		if (info.metaData == null) {
			info.metaData = new Bundle();
		}
		recon = Executors.newSingleThreadScheduledExecutor();
		imc = new SckIMC(this, this, findMetaData("host"), findMetaDataI("port", 0));
	}

	/** Starts a connection run of imc on its own thread. */
	protected synchronized void connect() {
		stopped = false;
		if (imc.isStopped()) {
			imc = new SckIMC(this, this, imc.getHost(), imc.getPort());
		}
		new Thread(imc, "SckIMC").start();
	}

	/** Ends the connection for good (until connect is called again). */
	protected synchronized void disconnect() {
		stopped = true;
		imc.stop();
	}

	@Override
	public void onDestroy() {
		disconnect();
		recon.shutdownNow();
		super.onDestroy();
	}

	public ApplicationInfo getAppInfo() {
		ApplicationInfo ai;
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			ai = getApplicationInfo();
		}
		if (ai.metaData == null) {
			ai.metaData = new Bundle();
		}
		return ai;
	}

	protected String findMetaData(String k) {
		return findMetaData(k, null);
	}

	protected abstract String findMetaData(String k, String dv);

	protected abstract int findMetaDataI(String k, int dv);

	public abstract ImDbI Db();

	public String getHost() {
		return imc.getHost();
	}

	public int getPort() {
		return imc.getPort();
	}

	@Override
	public void begCon(NetwRunnable nr) throws Exception {
		L.debug("connecting to {}:{}", nr.getHost(), nr.getPort());
	}

	@Override
	public void onCon(NetwRunnable nr, Netw nw) throws Exception {
		L.debug("connected to {}:{}", nr.getHost(), nr.getPort());
	}

	@Override
	public void onErr(NetwRunnable nr, Throwable err) {
		L.warn("IM connection error: {}", String.valueOf(err));
	}

	/** A connection run is over: unless stopped, connect again after retry ms. */
	@Override
	public void endRun() {
		if (!stopped && !recon.isShutdown()) {
			recon.schedule(new Runnable() {
				@Override
				public void run() {
					synchronized (ImSrvAbstract.this) {
						if (!stopped) {
							onRecon();
						}
					}
				}
			}, retry, TimeUnit.MILLISECONDS);
		}
	}

	/** Connects again. */
	public void onRecon() {
		connect();
	}

	@Override
	public void onMsg(Msg m) {
	}

	/** Tells the screens about a new message. */
	protected abstract void doBroadcast(Msg m);

	protected Con.Res li(Map<String, Object> kvs) throws Exception {
		return imc.li(kvs);
	}

	protected Con.Res lo(Map<String, Object> kvs) throws Exception {
		return imc.lo(kvs);
	}

	protected void sms(String[] r, int t, byte[] c) throws Exception {
		imc.sms(r, t, c);
	}

	protected void ur() throws Exception {
		imc.ur();
	}
}
