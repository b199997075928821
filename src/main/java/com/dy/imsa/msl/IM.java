package com.dy.imsa.msl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.imsa.srv.ImDbI;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The front of IM for the screens: open a chat, and report the unread count.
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
	 * Finds the conversation of id on the IM user server (usr/api/listRinfo: [{r, alias, img, type}]) and hands it
	 * to starter: onDone(0, MsgG); onDone(301, msg) when the login is no longer valid, else onDone(code, msg).
	 */
	public static void startChat(Context ctx, final String id, final MslChatAtyStarter starter) {
		String token = Dysso.getToken();
		if (token.length() < 1) {
			starter.onDone(301, "not logged in");
			return;
		}
		Args.V args = Args.A("token", token).A(id.startsWith("G-") ? "tr" : "tuid", id).A("m", "C").A("_hc_", "NO");
		H.doGet(CConfigUtil.getImsd(ctx) + "usr/api/listRinfo", args, new HCallback.HCacheCallback() {
			@Override
			public void onSuccess(CBase c, HResp res, String body) throws Exception {
				JSONObject o = new JSONObject(body);
				JSONArray data = o.optJSONArray("data");
				if (o.optInt("code") != 0 || data == null || data.length() == 0) {
					starter.onDone(o.optInt("code") == 0 ? -1 : o.optInt("code"), o.optString("dmsg"));
					return;
				}
				JSONObject r = data.getJSONObject(0);
				starter.onDone(0, new ImDbI.MsgG(r.optString("r", id), r.optString("alias"), r.optString("img"),
						r.optInt("type"), System.currentTimeMillis()));
			}

			@Override
			public void onError(CBase c, String cache, Throwable err) {
				starter.onDone(-1, String.valueOf(err));
			}
		});
	}
}
