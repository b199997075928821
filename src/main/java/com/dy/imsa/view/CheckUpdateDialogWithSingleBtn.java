/*
 * A single-button variant of the custom dialog using the dialog_custom_single_btn layout. As with
 * the two-button version, the setters only store values, and onCreate applies them when the dialog
 * is first created, so they must be called before it is shown.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.R;

/**
 * 只有一个按钮的对话框。
 */
public class CheckUpdateDialogWithSingleBtn extends Dialog {
	
	private RelativeLayout dialogView;
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView mPositiveButton;
	private String title;
	private String text;
	private String mPositiveButtonText;
	private View view;
	private View.OnClickListener mPositiveButtonListener;
	
	public CheckUpdateDialogWithSingleBtn(Context context) {
		super(context, R.style.NoTitleDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_single_btn);
		dialogView = (RelativeLayout) findViewById(R.id.dialog_custom_view);
		titleTextView = (TextView) findViewById(R.id.dialog_custom_title);
		contentTextView = (TextView) findViewById(R.id.dialog_custom_content);
		mPositiveButton = (TextView) findViewById(R.id.dialog_custom_button_positive);
		
		if (view != null) {
			dialogView.addView(view);
		}
		
		if (title != null) {
			titleTextView.setText(title);
		}
		
		// Text present shows the content view. Null hides it entirely.
		if (text != null) {
			contentTextView.setText(text);
			contentTextView.setVisibility(View.VISIBLE);
		} else {
			contentTextView.setVisibility(View.GONE);
		}
		
		// If no positive label was set, the button keeps its layout text and has no click
		// listener, so tapping it does nothing.
		if (mPositiveButtonText != null) {
			mPositiveButton.setText(mPositiveButtonText);
			mPositiveButton.setOnClickListener(mPositiveButtonListener);
		}
		
	}
	
	
	/**
	 * onCreate never attaches this cancel-only listener. Callers can fetch it through the getter
	 * and pass it to setPositiveButton.
	 */
	private View.OnClickListener mDefaultNegativeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			cancel();
		}
	};
	
	public View.OnClickListener getDefaultNegativeListener() {
		return mDefaultNegativeListener;
	}
	
	public void setView(View view) {
		this.view = view;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setPositiveButton(String text, View.OnClickListener listener) {
		this.mPositiveButtonText = text;
		this.mPositiveButtonListener = listener;
	}

}
