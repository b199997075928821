/*
 * A no-title two-button dialog that only records its title, text, extra view and button labels and
 * listeners through setters, then applies them in onCreate. Setters must be called before the
 * dialog is first shown, because onCreate reads these fields when building the views and later
 * changes are not pushed to them.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.R;

/**
 * The touch listener installed on both buttons lets them react to raw touches without blocking
 * their click handling.
 */
public class CheckUpdateDialog extends Dialog implements android.view.View.OnTouchListener {
	
	private RelativeLayout dialogView;
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView mPositiveButton;
	private TextView mNegativeButton;
	private String title;
	private String text;
	private String mNegativeButtonText;
	private String mPositiveButtonText;
	private View view;
	private View.OnClickListener mNegativeButtonListener;
	private View.OnClickListener mPositiveButtonListener;
	
	
	public CheckUpdateDialog(Context context) {
		super(context, R.style.NoTitleDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);
		dialogView = (RelativeLayout) findViewById(R.id.dialog_custom_view);
		titleTextView = (TextView) findViewById(R.id.dialog_custom_title);
		contentTextView = (TextView) findViewById(R.id.dialog_custom_content);
		mNegativeButton = (TextView) findViewById(R.id.dialog_custom_button_negative);
		mPositiveButton = (TextView) findViewById(R.id.dialog_custom_button_positive);
		
		mNegativeButton.setOnTouchListener(this);
		mPositiveButton.setOnTouchListener(this);
		
		// Any caller-supplied view is appended inside the dialog's RelativeLayout container.
		if (view != null) {
			dialogView.addView(view);
		}
		
		if (title != null) {
			titleTextView.setText(title);
		}
		
		// The content view is hidden when no text was set, so an empty message takes up no space.
		if (text != null) {
			contentTextView.setText(text);
			contentTextView.setVisibility(View.VISIBLE);
		} else {
			contentTextView.setVisibility(View.GONE);
		}
		
		// Without a negative label, the button keeps its layout text and just cancels the dialog.
		if (mNegativeButtonText != null) {
			mNegativeButton.setText(mNegativeButtonText);
			mNegativeButton.setOnClickListener(mNegativeButtonListener);
		} else {
			mNegativeButton.setOnClickListener(getDefaultNegativeListener());
		}
		
		// Without a positive label, the positive button gets no click listener from this method.
		if (mPositiveButtonText != null) {
			mPositiveButton.setText(mPositiveButtonText);
			mPositiveButton.setOnClickListener(mPositiveButtonListener);
		}
	}
	
	/**
	 * Calling cancel() dismisses the dialog and triggers any registered cancel listener.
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
	
	public void setNegativeButton(String text, View.OnClickListener listener) {
		this.mNegativeButtonText = text;
		this.mNegativeButtonListener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int viewId = view.getId();
		int motionEnentAction = motionEvent.getAction();
		if (viewId == R.id.dialog_custom_button_negative || viewId == R.id.dialog_custom_button_positive) {
			switch (motionEnentAction) {
			default:
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the buttons' click listeners still run.
		return false;
	}
}
