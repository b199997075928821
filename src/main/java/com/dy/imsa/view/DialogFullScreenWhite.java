/*
 * A full-screen dialog whose cancel view dismisses it, while the caller supplies what the
 * send-again view does.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dy.imsa.R;

/** The full-screen offer to send a failed message again. */
public class DialogFullScreenWhite extends Dialog {
	public DialogFullScreenWhite(Context ctx) {
		super(ctx, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		setContentView(R.layout.dialog_full_screen_white);
		findViewById(R.id.dialog_full_screen_white_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnSendAgainClickListener(View.OnClickListener l) {
		// This only sets the listener, so the caller's listener must dismiss the dialog if it
		// should close.
		findViewById(R.id.dialog_full_screen_white_send_again).setOnClickListener(l);
	}
}
