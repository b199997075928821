package com.dy.imsa.msl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.srv.cb.HandleCallback;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.H;

/**
 * The front of IM for the screens: open a chat (through the IM service, which finds or makes the conversation),
 * call the customer service, and report the unread count.
 */
public class IM {

	/** Broadcasts the unread count of all conversations (local broadcast ON_GUR, extra unread). */
	public static void chkUnread() {
		Context ctx = H.CTX;
		long unread = ImDbI.loadDb_(ctx).sumNoReadMsg();
		Intent intent = new Intent("ON_GUR");
		intent.putExtra("unread", (int) unread);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}

	/** Opens the chat with a user; returns a message to show, or null. */
	public static String startChat(Context ctx, int uid) {
		return startChat(ctx, "U-" + uid);
	}

	/** Opens the chat of an IM id ("U-n" user, "G-n" group); returns a message to show, or null. */
	public static String startChat(Context ctx, String id) {
		if (Dysso.getToken().length() < 1) {
			return "请先登录";
		}
		startChat(ctx, id, new MslChatAtyStarter(ctx));
		return null;
	}

	public static void startChat(Context ctx, int uid, MslChatAtyStarter starter) {
		startChat(ctx, "U-" + uid, starter);
	}

	/**
	 * Has the IM service find the conversation of id and hands it to starter on the UI thread: onDone(0, MsgG);
	 * onDone(301, msg) when not logged in; else onDone(code, what went wrong).
	 */
	public static void startChat(Context ctx, String id, final MslChatAtyStarter starter) {
		if (Dysso.getToken().length() < 1) {
			starter.onDone(301, "not logged in");
			return;
		}
		if (ImSrv.SRV == null) {
			starter.onDone(-1, "IM service not running");
			return;
		}
		ImSrv.SRV.startChat(id, onUi(starter));
	}

	/** Opens the chat with a customer-service user; returns a message to show, or "". */
	public static String callWaiter(Context ctx) {
		if (ImSrv.SRV == null || !ImSrv.SRV.Srvs().isUsrLi()) {
			return "正在连接服务器...";
		}
		ImSrv.SRV.callWaiter(onUi(new MslChatAtyStarter(ctx)));
		return "";
	}

	private static HandleCallback onUi(final MslChatAtyStarter starter) {
		return new HandleCallback() {
			@Override
			public void done(final int code, final Object args) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						starter.onDone(code, args);
					}
				});
			}
		};
	}
}
