package com.dy.rcp.im;

import android.app.NotificationManager;
import android.content.Context;

import com.dy.imsa.srv.ImDbI;

/**
 * The rcp side of IM at logout and server switch: the user's IM data and notices go.
 */
public class ImSrv {

	/** Forgets the logged-out user's conversations and their notices. */
	public static void logout(Context ctx) {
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
