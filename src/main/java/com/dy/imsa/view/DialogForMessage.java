package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dy.imsa.R;

/**
 * The menu of a chat message shown where it was tapped: type 0 (text, image) offers nothing to do; type 1 (file)
 * offers to open the file.
 */
public class DialogForMessage extends Dialog {
	private final TextView open;

	public DialogForMessage(Context ctx, int type) {
		super(ctx, R.style.NoTitleDialog);
		setContentView(R.layout.dialog_for_message);
		setCanceledOnTouchOutside(true);
		open = (TextView) findViewById(R.id.dialog_for_message_open);
		open.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
	}

	public void setFileOpenClickListener(View.OnClickListener l) {
		open.setOnClickListener(l);
	}

	/** Places the dialog at the screen location (x, y) of the tapped view. */
	public void setLocation(Context ctx, int[] location) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.START;
		lp.x = location[0];
		lp.y = location[1];
		getWindow().setAttributes(lp);
	}
}
