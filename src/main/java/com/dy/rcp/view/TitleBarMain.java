/*
 * Builds a title bar from the view_title_main layout with a title text, a person icon and an
 * optional right icon, plus a second layout that can take the place of the title text. Tapping the
 * person icon opens PersonCenterActivity, and tapping the right icon toggles a
 * DialogForAddressList that is created on first use. Each constructor runs init, which inflates
 * the layout and looks up the child views. The other methods only change visibility, text or click
 * listeners on those views.
 */
package com.dy.rcp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.activity.PersonCenterActivity;
import com.dy.rcpsdk.R;

public class TitleBarMain extends RelativeLayout implements View.OnClickListener {

	/**
	 * Created on the first tap of the right icon and reused after that, so later taps toggle the
	 * same dialog.
	 */
	private DialogForAddressList dialogForAddressList;

	private TextView tv_title;
	private ImageView img_person;
	private ImageView img_right;

	private View imLayout;

	public TitleBarMain(Context context, String titleString) {
		super(context);
		// init must run before setText, because tv_title is only assigned inside init.
		init();
		tv_title.setText(titleString);
	}

	public TitleBarMain(Context context) {
		super(context);
		init();
	}

	public TitleBarMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleBarMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_title_main,
				this);

		img_person = (ImageView) findViewById(R.id.img_person);
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_right = (ImageView) findViewById(R.id.img_right);
		imLayout = findViewById(R.id.title_im_layout);

		img_person.setOnClickListener(this);
		img_right.setOnClickListener(this);

		// The right icon starts hidden with no listener, so showRightAdd is needed to make it
		// visible and clickable.
		hideRightAdd();
	}

	@Override
	public void onClick(View v) {
		if (v == img_person) {
			Intent intent = new Intent(getContext(), PersonCenterActivity.class);
			getContext().startActivity(intent);

		} else if (v == img_right) {
			if (dialogForAddressList == null) {
				dialogForAddressList = new DialogForAddressList(getContext());
				dialogForAddressList.setHideAddressList(true);
			}
			if (dialogForAddressList.isShowing()) {
				dialogForAddressList.cancel();
			} else {
				dialogForAddressList.show();
			}
		}
	}

	public void showRightAdd() {
		img_right.setVisibility(View.VISIBLE);
		img_right.setOnClickListener(this);
	}

	public void hideRightAdd() {
		img_right.setVisibility(View.GONE);
		img_right.setOnClickListener(null);
	}

	public void showTitleText() {
		tv_title.setVisibility(View.VISIBLE);
		imLayout.setVisibility(View.GONE);
	}

	public void showImLayout() {
		tv_title.setVisibility(View.GONE);
		imLayout.setVisibility(View.VISIBLE);
	}

	public void updateTitle(String str) {
		tv_title.setText(str);
	}

	@SuppressLint("NewApi")
	public void hide() {
		// Slides the bar up by its own current height over 200 ms. The listeners are removed so
		// the icons ignore taps while the bar is off screen.
		animate().translationY(-getHeight()).setDuration(200).start();
		img_right.setOnClickListener(null);
		img_person.setOnClickListener(null);
	}

	@SuppressLint("NewApi")
	public void show() {
		animate().translationY(0).setDuration(200).start();
		img_right.setOnClickListener(this);
		img_person.setOnClickListener(this);

	}

}
