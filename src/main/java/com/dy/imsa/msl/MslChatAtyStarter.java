package com.dy.imsa.msl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Opens the chat screen once IM has found the conversation: onDone(0, MsgG). Other codes open nothing (301: the
 * login is no longer valid).
 */
public class MslChatAtyStarter {
	/** The chat screen, opened by name as imsa's own screens are. */
	public static final String CHAT_ATY = "com.dy.imsa.msl.MslChatAty";
	protected final Context ctx;
	private final boolean isHide;
	private final String color;

	public MslChatAtyStarter(Context ctx) {
		this(ctx, false, null);
	}

	public MslChatAtyStarter(Context ctx, boolean isHide, String color) {
		this.ctx = ctx;
		this.isHide = isHide;
		this.color = color;
	}

	public void onDone(int code, Object args) {
		if (code != 0) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(ctx, CHAT_ATY);
		intent.putExtra("MG", (java.io.Serializable) args);
		intent.putExtra("isHide", isHide);
		intent.putExtra("color", color);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ctx, "聊天暂不可用", Toast.LENGTH_SHORT).show();
		}
	}
}
