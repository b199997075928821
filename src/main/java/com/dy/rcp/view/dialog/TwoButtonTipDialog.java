package com.dy.rcp.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with two answers, shown as soon as it is made: the left button's and the right button's listener
 * (either may be null) hear which one was tapped.
 */
public class TwoButtonTipDialog {

	public interface OnButtonClickLister {
		void onClick();
	}

	public TwoButtonTipDialog(Context context, String title, String msg, String left, String right,
			final OnButtonClickLister leftListener, final OnButtonClickLister rightListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton(left, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (leftListener != null) {
							leftListener.onClick();
						}
					}
				}).setPositiveButton(right, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (rightListener != null) {
							rightListener.onClick();
						}
					}
				}).show();
	}
}
