package com.dy.rcp.im;

import android.app.NotificationManager;
import android.content.Context;

import com.dy.imsa.srv.ImDbI;

/**
 * The rcp side of IM at logout and server switch: the user's IM data and notices go.
 */
public class ImSrv {

	/** Logs the user out of IM (the connection ends), and forgets their conversations and notices. */
	public static void logout(Context ctx) {
		if (com.dy.imsa.srv.ImSrv.SRV != null) {
			com.dy.imsa.srv.ImSrv.SRV.logout();
		}
		ImDbI.loadDb_(ctx).clear();
		clearIMNotify(ctx);
	}

	/** As logout: the data belongs to the server being left. */
	public static void logoutAndChangeServer(Context ctx) {
		logout(ctx);
	}

	public static void clearIMNotify(Context ctx) {
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
