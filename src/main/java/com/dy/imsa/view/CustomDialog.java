package com.dy.imsa.view;

import android.content.Context;

/** The chat screens' confirm dialog: the two-button dialog of {@link CheckUpdateDialog}. */
public class CustomDialog extends CheckUpdateDialog {
	public CustomDialog(Context context) {
		super(context);
		setNegativeButton("取消", getDefaultNegativeListener());
	}
}
