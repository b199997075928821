package com.dy.imsa.srv;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.srv.cb.CBack;
import com.dy.imsa.srv.cb.HandleCallback;

import org.cny.awf.net.http.f.FPis;
import org.cny.jwf.im.Msg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Map;

/**
 * The IM service's command thread, a looper thread: the commands (ImSrvBase.IC_*) sent to it run one after another,
 * off the UI thread, as the ImSrvBase method each names; what they call back may use its looper (a toast).
 */
public class ImThrH extends HandlerThread implements Handler.Callback {
	private static final Logger L = LoggerFactory.getLogger(ImThrH.class);
	/** A command that is a Runnable of its own. */
	public static final int IC_RUN = 500;
	private final ImSrvBase srv;
	private Handler h;

	public ImThrH(ImSrvBase srv) {
		super("ImThrH");
		setDaemon(true);
		this.srv = srv;
	}

	/** Waits until the thread takes commands. */
	public void waith() {
		h = new Handler(getLooper(), this);
	}

	public void send(int code, Object obj) {
		h.obtainMessage(code, obj).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message m) {
		try {
			exec(m.what, m.obj);
		} catch (Throwable e) {
			L.warn("IM command {} failed", m.what, e);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void exec(int code, Object o) {
		switch (code) {
		case ImSrvBase.IC_ULI: {
			Pair<String, CBack<Rinfo>> p = (Pair<String, CBack<Rinfo>>) o;
			srv.doUsrLi_(p.first, p.second);
			break;
		}
		case ImSrvBase.IC_ULI_C:
			srv.doUsrLi();
			break;
		case ImSrvBase.IC_MR:
			srv.doMr((Map<String, List<String>>) o);
			break;
		case ImSrvBase.IC_UR:
			srv.doUr_();
			break;
		case ImSrvBase.IC_MSG_S: {
			Pair<Msg, Boolean> p = (Pair<Msg, Boolean>) o;
			srv.doSms(p.first, p.second);
			break;
		}
		case ImSrvBase.IC_MSG_S_F: {
			Pair<Msg, FPis> p = (Pair<Msg, FPis>) o;
			srv.doSms(p.first, p.second);
			break;
		}
		case ImSrvBase.IC_SYNC_RIS:
			srv.doSyncRis_();
			break;
		case ImSrvBase.IC_WAITER:
			srv.doWaiter((HandleCallback) o);
			break;
		case ImSrvBase.IC_CHAT: {
			Pair<Long, HandleCallback> p = (Pair<Long, HandleCallback>) o;
			srv.doChat(p.first, p.second);
			break;
		}
		case ImSrvBase.IC_CHAT_R: {
			Pair<String, HandleCallback> p = (Pair<String, HandleCallback>) o;
			srv.doChat(p.first, p.second);
			break;
		}
		case IC_RUN:
			((Runnable) o).run();
			break;
		default:
			L.warn("unknown IM command {}", code);
		}
	}
}
