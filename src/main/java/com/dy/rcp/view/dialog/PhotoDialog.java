/*
 * Shows a dialog without a title that holds three stacked buttons: camera, album and cancel. Each
 * button closes the dialog first and then, if it has a listener, runs it with the tapped button.
 * Cancel never has a listener.
 */
package com.dy.rcp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Asks where a photo comes from: the camera or the album. A choice with no listener only closes the dialog.
 */
public class PhotoDialog extends Dialog {

	public PhotoDialog(Context context) {
		// With no listeners, every button only closes the dialog.
		this(context, null, null);
	}

	public PhotoDialog(Context context, final View.OnClickListener cameraListener,
			final View.OnClickListener albumListener) {
		super(context);
		// This must come before setContentView, because after that the window feature can no
		// longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(button(context, "拍照", cameraListener));
		layout.addView(button(context, "从相册选择", albumListener));
		layout.addView(button(context, "取消", null));
		setContentView(layout);
	}

	private Button button(Context context, String text, final View.OnClickListener listener) {
		Button b = new Button(context);
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs, so whatever the listener opens
				// starts with the dialog already gone.
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return b;
	}
}
